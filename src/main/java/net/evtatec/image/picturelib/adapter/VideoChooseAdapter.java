/*
 * Backs a list of videos the user picks from. Each row shows a thumbnail, an mm:ss duration and a
 * selected or unselected marker, and every tap goes to a listener with a type code and the row
 * position. Thumbnails are built off the main thread by a three-thread pool using ThumbnailUtils,
 * kept in a cache keyed by video id, tracked in a map of pending tasks, and handed back through a
 * main-looper Handler. While the caller reports scrolling, no loading starts; once scrolling
 * stops, loadVisibleThumbnails rebinds the visible rows and then preloads the following
 * thumbnails, wrapping to the list start once. clearThumbnailCache tears everything down once, and
 * no loading starts after it.
 */
package net.evtatec.image.picturelib.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

import net.evtatec.image.picturelib.R;
import net.evtatec.image.picturelib.model.VideoMessage;

/**
 * Selection is tracked by row position, not by video id, so the chosen set refers to whatever rows
 * currently sit at those positions.
 */
public class VideoChooseAdapter extends BaseAdapter{


    /**
     * Type codes passed as the first argument to the listener: 2 for a tap on the selected marker,
     * 3 for the unselected marker, 4 for the thumbnail itself.
     */
    public static final int SELECT_ICON_TYPE = 2;
    public static final int UNSELECT_ICON_TYPE = 3;
    public static final int SELECT_IMAGE_TYPE = 4;

    public interface ClickListener {
        void click(int type, int position);
    }

    ContentResolver mContentResolver;
    Context mContext;
    /**
     * Rows in display order; positions into this list are what getView, the selection list and
     * both loaders use.
     */
    List<VideoMessage> mPictureList = new ArrayList<VideoMessage>();
    // 最多能选中的图片数量
    int mMaxPictureCount;

    /**
     * Receives every tap from getView; set it with setListener before rows can be tapped, since
     * the click handlers call it with no null check.
     */
    PictureChooseAdapter.ClickListener mListener;

    /**
     * Positions of chosen rows; getView reads it to choose which marker to show, and
     * getPictureChoosePath maps each entry back through getItem.
     */
    public List<Integer> mPictureChoose;

    static String TAG = "VideoChooseAdapter";

    public VideoChooseAdapter(Context context) {
        mContext = context;
        mContentResolver = mContext.getContentResolver();
        mPictureChoose = new ArrayList<Integer>();
    }

    @Override
    public int getCount() {
        return mPictureList == null ? 0 : mPictureList.size();
    }

    @Override
    public VideoMessage getItem(int position) {
        return mPictureList == null ? null : mPictureList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holder of the row most recently bound in getView; addPictureChoose and removePictureChoose
     * change the markers on this holder.
     */
    ViewHolder holder;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row inflates its layout once and stores its child views in a holder kept as the
        // row's tag, so reused rows skip the lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_video_choose_item, null);
            holder.mPictureView = convertView.findViewById(R.id.pi_video_choose_item_image);
            holder.mPictureSelect = (FrameLayout) convertView
                    .findViewById(R.id.pi_video_choose_item_select);
            holder.mPictureUnSelect = (FrameLayout) convertView
                    .findViewById(R.id.pi_video_choose_item_unselect);
            holder.duration = convertView.findViewById(R.id.tv_duration);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (null != holder.mPictureView && null != holder.mPictureSelect && null != holder.mPictureUnSelect) {
            // Listeners are set again on every bind because each one captures the position, which
            // changes when a row is reused for another item.
            holder.mPictureView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mListener.click(SELECT_IMAGE_TYPE, position);
                }
            });

            holder.mPictureSelect.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mListener.click(SELECT_ICON_TYPE, position);
                }
            });

            holder.mPictureUnSelect.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mListener.click(UNSELECT_ICON_TYPE, position);
                }
            });
        }

        VideoMessage item = getItem(position);
        if (item == null) {
            return convertView;
        }
        final int id = item.getId();

        // The view was recycled from another video if its tag holds a different id
        Object currentTag = holder.mPictureView.getTag();
        boolean isRecycled = currentTag != null && currentTag instanceof Integer
                && ((Integer) currentTag).intValue() != id;

        Bitmap bitmap = item.getBitmap();

        // Recycle
        if (isRecycled) {
            // Cancels the previous video's pending load, interrupting it, and blanks the image so
            // the old thumbnail does not show while the new one loads.
            cancelLoadingTask((Integer) currentTag);
            holder.mPictureView.setImageBitmap(null);
        }

        holder.mPictureView.setTag(id);

        // Sources are tried in order: the bitmap already stored on the item, then the cache
        // (copied onto the item so the next bind takes the first branch), otherwise a blank image
        // plus an async load. The load is skipped while scrolling, and loadVisibleThumbnails
        // rebinds afterwards so those rows are loaded then.
        if (null != bitmap) {
            holder.mPictureView.setImageBitmap(bitmap);
        } else if (mThumbnailCache.containsKey(id)) {
            Bitmap cachedBitmap = mThumbnailCache.get(id);
            Object tag = holder.mPictureView.getTag();
            if (tag != null && tag.equals(id)) {
                holder.mPictureView.setImageBitmap(cachedBitmap);
                item.setBitmap(cachedBitmap);
            }
        } else {
            holder.mPictureView.setImageBitmap(null);
            if (!mIsScrolling) {
                loadThumbnailAsync(id, position, holder);
            }
        }

        // duration
        long duration = item.getDuration();
        Log.i(TAG, "postition:" + position + ",getView: " + item.toString());
        holder.duration.setText(durationFormat(duration));
        if(null!=holder.mPictureView && null!=holder.mPictureSelect&&null!=holder.mPictureUnSelect){
            // The two markers are always flipped together, so checking only the selected one's
            // visibility is enough to avoid redundant updates.
            if(mPictureChoose.contains(position)){
                if(holder.mPictureSelect.getVisibility()!=View.VISIBLE){
                    holder.mPictureSelect.setVisibility(View.VISIBLE);
                    holder.mPictureUnSelect.setVisibility(View.INVISIBLE);
                }
            }else {
                if(holder.mPictureSelect.getVisibility()!=View.INVISIBLE){
                    holder.mPictureSelect.setVisibility(View.INVISIBLE);
                    holder.mPictureUnSelect.setVisibility(View.VISIBLE);
                }
            }
        }

        return convertView;
    }

    /**
     * Treats the value as whole seconds: 125 gives 2 and 5, printed as "02:05". Minutes are not
     * capped, so 6000 prints "100:00"; only single digits get a leading zero.
     */
    private String durationFormat(long duration){
        long minute = (long) (duration/60);
        long seconds = (long) (duration%60);
        StringBuilder result = new StringBuilder();
        if (minute<10){
            result.append("0");
        }
        result.append(minute);
        result.append(":");
        if(seconds<10){
            result.append("0");
        }
        result.append(seconds);
        return result.toString();
    }

    // Choose Method
    public void addPictureChoose(int id) {
        if(null!=holder){
            mPictureChoose.add(id);
            holder.mPictureSelect.setVisibility(View.VISIBLE);
            holder.mPictureUnSelect.setVisibility(View.INVISIBLE);
            notifyDataSetChanged();
        }
    }

    /**
     * Declared as Object so List.remove(Object) is chosen: an Integer removes that position value,
     * while an int argument would be taken as an index.
     */
    public void removePictureChoose(Object object) {
        if(null!=holder){
            mPictureChoose.remove(object);
            holder.mPictureSelect.setVisibility(View.INVISIBLE);
            holder.mPictureUnSelect.setVisibility(View.VISIBLE);
            notifyDataSetChanged();
        }
    }

    public void clearPictureChoose() {
        mPictureChoose.clear();
    }

    public int pictureChooseSize() {
        return mPictureChoose.size();
    }

    /**
     * Each stored position goes through getItem, so the result follows selection order; a position
     * past the current list size makes ArrayList.get throw.
     */
    public ArrayList<VideoMessage> getPictureChoosePath() {
        ArrayList<VideoMessage> pictures = new ArrayList<VideoMessage>();
        for (Integer id : mPictureChoose) {
            pictures.add(getItem(id));
        }
        return pictures;
    }

    /**
     * The key is a row position; autoboxing makes contains compare it by value.
     */
    public boolean contains(int key) {
        return mPictureChoose.contains(key);
    }

    public void setListener(PictureChooseAdapter.ClickListener listener) {
        mListener = listener;
    }

    /**
     * Replaces the contents in place; the selection positions and the id-keyed thumbnail cache are
     * kept as they are.
     */
    public void setPictureList(List<VideoMessage> videoMessages) {
        if (null != mPictureList) {
            mPictureList.clear();
        }
        mPictureList.addAll(videoMessages);
        notifyDataSetChanged();
    }

    public void setMaxPictureCount(int maxPictureCount) {
        this.mMaxPictureCount = maxPictureCount;
    }


    /**
     * Maps video id to thumbnail. It is written from worker threads and read in getView, hence the
     * concurrent map; only clearThumbnailCache empties it, recycling the bitmaps.
     */
    private final ConcurrentMap<Integer, Bitmap> mThumbnailCache = new ConcurrentHashMap<Integer, Bitmap>();

    /**
     * Posts thumbnail results and delayed rebinds onto the main thread, where views may be
     * touched.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Written by setScrolling and read by workers and the preload loop, so it is volatile; while
     * true, no new load starts and running loops stop at their next check.
     */
    private volatile boolean mIsScrolling = false;

    /**
     * Maps video id to the Future of its load; preloads treat any entry as in flight, and every
     * task path removes its own entry when it ends.
     */
    private final ConcurrentMap<Integer, Future<?>> mLoadingTasks = new ConcurrentHashMap<Integer, Future<?>>();

    /**
     * Three workers shared by visible loads, preload thumbnail tasks and the preload loop itself,
     * which occupies one worker for its whole pass.
     */
    private ExecutorService mExecutorService = Executors.newFixedThreadPool(3);

    /**
     * True from startPreloadThumbnails until preloadThumbnails ends, so only one preload pass runs
     * at a time.
     */
    private volatile boolean mIsPreloading = false;

    /**
     * Start position of the running pass, or -1 when none; reset by setScrolling(true) and at the
     * end of each pass.
     */
    private volatile int mPreloadStartPosition = -1;

    /**
     * Allows the wrap back to the list start once per idle period; setScrolling(false) clears it.
     */
    private volatile boolean mHasPreloadedFromStart = false;

    /**
     * Set once by clearThumbnailCache; loaders check it before and after the slow thumbnail call
     * and drop their results once it is set.
     */
    private final AtomicBoolean mReleased = new AtomicBoolean(false);

    static class ViewHolder {
        public ImageView mPictureView;
        public FrameLayout mPictureSelect;
        public FrameLayout mPictureUnSelect;
        public TextView duration;
    }


    /**
     * Loads one bound row. It returns early if released, if the pool is gone, if an unfinished
     * task for this id exists, if the position no longer holds this id, or if there is no path. A
     * finished entry for the id does not block, unlike in preloadSingleThumbnail.
     */
    private void loadThumbnailAsync(final int videoId, final int position, final ViewHolder holder) {

        if (mReleased.get()) {
            return;
        }

        if (mExecutorService == null || mExecutorService.isShutdown()) {
            return;
        }

        if (mLoadingTasks.containsKey(videoId)) {
            Future<?> existingTask = mLoadingTasks.get(videoId);
            if (existingTask != null && !existingTask.isDone()) {
                return;
            }
        }

        VideoMessage item = getItem(position);
        if (item == null || item.getId() != videoId) {
            return;
        }

        final String videoPath = item.getPath();
        if (videoPath == null || videoPath.isEmpty()) {
            return;
        }

        FutureTask<Void> task = new FutureTask<Void>(new Runnable() {
            @Override
            public void run() {
                try {

                    // Checked again on the worker because the task may have waited in the queue
                    // while scrolling began or the adapter was released.
                    if (mReleased.get()) {
                        mLoadingTasks.remove(videoId);
                        return;
                    }

                    if (mIsScrolling) {
                        mLoadingTasks.remove(videoId);
                        return;
                    }

                    // The slow step; ThumbnailUtils returns null when no frame can be extracted,
                    // which the else branch handles by dropping the entry so a later bind can
                    // retry.
                    final Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);

                    if (bitmap != null) {
                        // Released during decoding: the cache is already cleared, so the new
                        // bitmap is recycled here instead of being stored.
                        if (mReleased.get()) {
                            if (!bitmap.isRecycled()) {
                                bitmap.recycle();
                            }
                            mLoadingTasks.remove(videoId);
                            return;
                        }

                        // Cached before posting, so even if the row has moved on, the next getView
                        // for this id finds it.
                        mThumbnailCache.put(videoId, bitmap);

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mReleased.get()) {
                                    mLoadingTasks.remove(videoId);
                                    return;
                                }

                                // Double check scrolling status
                                if (mIsScrolling) {
                                    mLoadingTasks.remove(videoId);
                                    return;
                                }
                                VideoMessage currentItem = getItem(position);
                                // Applied only if the position still holds this id and the view's
                                // tag still names it; otherwise the bitmap lives only in the
                                // cache.
                                if (currentItem != null && currentItem.getId() == videoId) {
                                    Object currentTag = holder.mPictureView.getTag();
                                    if (currentTag != null && currentTag.equals(videoId)) {
                                        // Set bitmap to item
                                        currentItem.setBitmap(bitmap);

                                        holder.mPictureView.setImageBitmap(bitmap);

                                        mLoadingTasks.remove(videoId);

                                       // Start pre-loading the following thumbnails
                                        startPreloadThumbnails(position);
                                    } else {
                                        mLoadingTasks.remove(videoId);
                                    }
                                } else {
                                    mLoadingTasks.remove(videoId);
                                }
                            }
                        });
                    } else {
                        mLoadingTasks.remove(videoId);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Failed to load thumbnail for video ID: " + videoId, e);
                    mLoadingTasks.remove(videoId);
                }
            }
        }, null);


        mLoadingTasks.put(videoId, task);
        mExecutorService.execute(task);
    }


    /**
     * Only unfinished tasks are cancelled, with interruption, and their entries removed; finished
     * entries are left in the map.
     */
    private void cancelLoadingTask(int videoId) {
        Future<?> task = mLoadingTasks.get(videoId);
        if (task != null && !task.isDone()) {
            task.cancel(true);
            mLoadingTasks.remove(videoId);
        }
    }


    /**
     * Starting to scroll ends the current pass, since the loop sees mIsScrolling, and resets the
     * start guard so the next pass may begin anywhere.
     */
    public void setScrolling(boolean scrolling) {
        this.mIsScrolling = scrolling;

        if (scrolling) {
            // If scrolling starts, stop pre-loading
            mIsPreloading = false;
            mPreloadStartPosition = -1;
        } else {
            // If scrolling stops, allow pre-loading from the beginning again
            mHasPreloadedFromStart = false;
        }
    }


    /**
     * After 50 ms, if still idle, notifyDataSetChanged rebinds the rows so getView starts the
     * loads skipped during scrolling. 300 ms later a preload starts from the last visible row; for
     * example, first 20 and count 12 give 31.
     */
    public void loadVisibleThumbnails(final int firstVisiblePosition, final int visibleItemCount) {
        if (mIsScrolling || mPictureList == null) {
            return;
        }

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mIsScrolling) {
                    notifyDataSetChanged();
                    final int lastVisiblePosition = firstVisiblePosition + visibleItemCount - 1;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!mIsScrolling) {
                                startPreloadThumbnails(lastVisiblePosition);
                            }
                        }
                    }, 300);
                }
            }
        }, 50);
    }


    private void startPreloadThumbnails(final int startPosition) {
        if (mIsScrolling || mIsPreloading || mPictureList == null) {
            return;
        }
        // Rejects a start at or before the running pass's start, for example 25 while a pass from
        // 31 runs; it only matters while the field is not -1.
        if (mPreloadStartPosition >= startPosition) {
            return;
        }

        mIsPreloading = true;
        mPreloadStartPosition = startPosition;

        // Runs on the pool so the sleeps between submissions never block the main thread.
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    preloadThumbnails(startPosition);
                } catch (RuntimeException e) {
                    Log.e(TAG, "Preload pass failed from position: " + startPosition, e);
                    mIsPreloading = false;
                    mPreloadStartPosition = -1;
                }
            }
        });
    }


    /**
     * Runs on a pool thread and submits up to 50 loads from startPosition forward. It skips rows
     * with a bitmap, a cached thumbnail or a map entry, pauses 10 ms between submissions, and
     * stops when scrolling starts or the thread is interrupted.
     */
    private void preloadThumbnails(int startPosition) {
        if (mPictureList == null || startPosition < 0) {
            mIsPreloading = false;
            return;
        }

        final int PRELOAD_COUNT = 50;
        int count = 0;
        int size = mPictureList.size();
        int lastPosition = startPosition;

        for (int i = startPosition; i < size && count < PRELOAD_COUNT && !mIsScrolling; i++) {
            VideoMessage item = getItem(i);
            if (item == null) {
                continue;
            }

            int videoId = item.getId();

            if (item.getBitmap() != null || mThumbnailCache.containsKey(videoId) || mLoadingTasks.containsKey(videoId)) {
                continue;
            }

            preloadSingleThumbnail(videoId, i);
            count++;
            lastPosition = i;

            // Sleep 10ms between submissions
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }


        // Wraps when the last submitted row is the final one, or when nothing was submitted and
        // the pass started at the final row. For example, with size 100 and a start of 80, loads
        // up to row 99 give a lastPosition of 99, so it wraps; stopping at 50 loads before the end
        // does not.
        if (lastPosition >= size - 1 || (count >= PRELOAD_COUNT && lastPosition >= size - 1)) {
            // If the end of the list is reached, preload from the beginning of the list once
            if (!mHasPreloadedFromStart && !mIsScrolling) {
                mHasPreloadedFromStart = true;
                
                // Preload from the beginning position
                for (int i = 0; i < startPosition && count < PRELOAD_COUNT * 2 && !mIsScrolling; i++) {
                    VideoMessage item = getItem(i);
                    if (item == null) {
                        continue;
                    }

                    int videoId = item.getId();

                    if (item.getBitmap() != null || mThumbnailCache.containsKey(videoId) || mLoadingTasks.containsKey(videoId)) {
                        continue;
                    }

                    preloadSingleThumbnail(videoId, i);
                    count++;

                    // Sleep 10ms
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        }

        // Both guards are cleared before the follow-up is scheduled, so its startPreloadThumbnails
        // call gets past them.
        mIsPreloading = false;
        mPreloadStartPosition = -1;

        // If anything was preloaded, look again for unloaded videos from the start of the list after a delay
        if (!mIsScrolling && count > 0) {
            // 500 ms later it scans from row 0 for the first row with nothing loaded, cached or
            // pending and starts another pass there. The chain ends once a pass submits nothing,
            // no such row remains, scrolling starts or the adapter is released.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mReleased.get() && !mIsScrolling && !mIsPreloading) {
                        int nextPosition = findNextUnloadedPosition(0);
                        if (nextPosition >= 0) {
                            startPreloadThumbnails(nextPosition);
                        }
                    }
                }
            }, 500);
        }
    }
    

    /**
     * Returns the first position at or after startPosition with no bitmap, no cache entry and no
     * map entry, or -1 if there is none.
     */
    private int findNextUnloadedPosition(int startPosition) {
        if (mPictureList == null || startPosition < 0) {
            return -1;
        }
        
        int size = mPictureList.size();
        for (int i = startPosition; i < size; i++) {
            VideoMessage item = getItem(i);
            if (item == null) {
                continue;
            }
            int videoId = item.getId();
            if (item.getBitmap() == null && !mThumbnailCache.containsKey(videoId) && !mLoadingTasks.containsKey(videoId)) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Like loadThumbnailAsync but touches no view; any map entry for the id, finished or not,
     * prevents a second submission.
     */
    private void preloadSingleThumbnail(final int videoId, final int position) {
        if (mReleased.get()) {
            return;
        }

        if (mExecutorService == null || mExecutorService.isShutdown()) {
            return;
        }

        if (mLoadingTasks.containsKey(videoId)) {
            return;
        }

        VideoMessage item = getItem(position);
        if (item == null || item.getId() != videoId) {
            return;
        }

        final String videoPath = item.getPath();
        if (videoPath == null || videoPath.isEmpty()) {
            return;
        }

        FutureTask<Void> task = new FutureTask<Void>(new Runnable() {
            @Override
            public void run() {
                try {

                    if (mReleased.get()) {
                        mLoadingTasks.remove(videoId);
                        return;
                    }
                    if (mIsScrolling) {
                        mLoadingTasks.remove(videoId);
                        return;
                    }

                    final Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);

                    if (bitmap != null) {

                        if (mReleased.get()) {
                            if (!bitmap.isRecycled()) {
                                bitmap.recycle();
                            }
                            mLoadingTasks.remove(videoId);
                            return;
                        }

                        mThumbnailCache.put(videoId, bitmap);

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mReleased.get()) {
                                    mLoadingTasks.remove(videoId);
                                    return;
                                }
                                // Without a view there is no tag check; the bitmap goes on the
                                // item only if the position still holds this id, and getView shows
                                // it on the next bind.
                                VideoMessage currentItem = getItem(position);
                                if (currentItem != null && currentItem.getId() == videoId) {
                                    // Preloading only stores the bitmap on the item; the view picks it up in getView
                                    currentItem.setBitmap(bitmap);
                                }
                                mLoadingTasks.remove(videoId);
                            }
                        });
                    } else {
                        mLoadingTasks.remove(videoId);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Failed to preload thumbnail for video ID: " + videoId, e);
                    mLoadingTasks.remove(videoId);
                }
            }
        }, null);

        mLoadingTasks.put(videoId, task);
        mExecutorService.execute(task);
    }

    /**
     * One-time teardown; later calls return at once, and no loading starts afterwards because
     * every loader checks mReleased.
     */
    public void clearThumbnailCache() {
        // Ensure cleanup is only executed once
        if (!mReleased.compareAndSet(false, true)) {
            return;
        }
        
        // Forcing the scrolling flag makes the running preload loops and queued tasks exit at
        // their next check.
        mIsScrolling = true;

        List<Future<?>> tasksToCancel = new ArrayList<Future<?>>(mLoadingTasks.values());
        for (Future<?> task : tasksToCancel) {
            if (task != null && !task.isDone()) {
                // cancel(true) interrupts running tasks, and an interrupted sleep ends the preload
                // loop.
                task.cancel(true);
            }
        }
        mLoadingTasks.clear();

        // Values are copied into a list first so recycling iterates a snapshot while workers may
        // still touch the map.
        List<Bitmap> bitmapsToRecycle = new ArrayList<Bitmap>(mThumbnailCache.values());
        for (Bitmap bitmap : bitmapsToRecycle) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        mThumbnailCache.clear();

        if (mExecutorService != null && !mExecutorService.isShutdown()) {
            // shutdownNow drops queued tasks and interrupts running ones; no new pool is created,
            // so this adapter loads no thumbnails afterwards.
            mExecutorService.shutdownNow();
        }
    }

}
