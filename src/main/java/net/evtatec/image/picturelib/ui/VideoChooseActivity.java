/*
 * Lets the user pick up to a set number of device videos and returns their file paths to the
 * caller. onCreate builds the grid, reads the limits from the intent and then requests
 * READ_MEDIA_VIDEO. Once it is granted, a worker thread loads the video list and signals mHandler,
 * which passes the list to the adapter on the main thread and closes the loading dialog. Taps go
 * to chooseItem, which enforces the count and duration limits and keeps imagePathList, pathMap and
 * the title in step. The right-hand button returns the chosen paths with RESULT_OK, or just
 * finishes when nothing is chosen.
 */
package net.evtatec.image.picturelib.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.Toast;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.briretix.plogger.upime.UpimeLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.evtatec.image.picturelib.R;
import net.evtatec.image.picturelib.adapter.PictureChooseAdapter;
import net.evtatec.image.picturelib.adapter.VideoChooseAdapter;
import net.evtatec.image.picturelib.model.VideoMessage;
import net.evtatec.image.picturelib.utils.VideoListManager;
import net.evtatec.image.picturelib.view.dialog.ToastDialog;

public class VideoChooseActivity extends BaseActivity {

    /**
     * Intent extra giving the longest selectable video in minutes; it defaults to 5.
     */
    public static final String EXTRA_VIDEO_MAX_MINUTES = "extra_video_max_minutes";

    VideoChooseAdapter mVideoChooseAdapter;

    int mMaxPictureCount;

    GridView mVideoGrid;

    /**
     * Chosen videos in tap order. It is null until the first tap sets it from the adapter's
     * getPictureChoosePath, and addImagePath treats null as no selection.
     */
    ArrayList<VideoMessage> imagePathList;

    Intent intent;

    int currentClickPosition;

    List<VideoMessage> videoMessageList = new ArrayList<>();

    /**
     * Chosen videos keyed by their adapter index.
     */
    private Map<Integer,VideoMessage> pathMap = new HashMap<Integer,VideoMessage>();

    /**
     * chooseItem compares getDuration() against this value times 60, so the default of 5 allows
     * durations up to 300.
     */
    private int videoMaxMinutes = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_choose);
        initView();
        initData();
    }

    /**
     * Paging state for getRecentlyVideoByNum: the page index, the rows per page, and a flag that
     * drops new calls while a page is loading.
     */
    private int mCurrentPage = 0;
    private int mPageSize = 120;
    private boolean mIsLoading = false;
    private VideoListManager videoListManager = null;

    private void initView() {
        // The loading dialog stays up until mHandler delivers a list.
        toastDialog = new ToastDialog(this, ToastDialog.InfoType.NONE,getString(R.string.loading), false);
        toastDialog.show();
        mVideoGrid = findViewById(R.id.pi_picture_choose_grid);
        setTitleText(R.string.ps_video_choose);
        setLeftText(R.string.ps_gallery);
        setRightText(R.string.ps_cancel);
        mActionLeft.setVisibility(View.GONE);
        mVideoChooseAdapter = new VideoChooseAdapter(this);
        mVideoGrid.setAdapter(mVideoChooseAdapter);

        mVideoGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                switch (scrollState) {
                    // While the grid moves, the adapter is told it is scrolling. Once the grid is
                    // idle, it is asked to load thumbnails only for the visible children.
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        // 滑动时不加载
                        mVideoChooseAdapter.setScrolling(true);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // 停止滑动时加载可见范围图片
                        mVideoChooseAdapter.setScrolling(false);
                        int first = absListView.getFirstVisiblePosition();
                        int count = absListView.getChildCount();
                        mVideoChooseAdapter.loadVisibleThumbnails(first, count);
                        break;
                }
            }
            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });

        if (getIntent() != null && getIntent().getExtras() != null) {
            // Orientation comes from the caller's extras and defaults to portrait.
            setRequestedOrientation(getIntent().getExtras().getInt("orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
        }
        initListener();
    }

    private void initData() {
        if (getIntent() != null) {
            // The selection limit defaults to one video.
            mMaxPictureCount = getIntent().getIntExtra("max_picture_count", 1);
            videoMaxMinutes = getIntent().getIntExtra(EXTRA_VIDEO_MAX_MINUTES,5);
        }
        mVideoChooseAdapter.setMaxPictureCount(mMaxPictureCount);
        // Only READ_MEDIA_VIDEO is requested. The list loads only when every requested permission
        // was granted; otherwise a toast is shown, as in onDenied.
        String[] videoPermission = {"android.permission.READ_MEDIA_VIDEO"};
        UpimeLog.i(TAG,"Build Version Sdk init: " + Build.VERSION.SDK_INT);
        XXPermissions.with(this)
                .permission(videoPermission)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> granted, boolean isAll) {
                        if (isAll) {
                            getRecentlyVideo();
                        } else {
                            toastDialog.dismiss();
                            Toast.makeText(getApplicationContext(), R.string.permission_denied, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onDenied(List<String> denied, boolean never) {
                        toastDialog.dismiss();
                        Toast.makeText(getApplicationContext(), R.string.permission_denied, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void getRecentlyVideo(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread: the shared list is cleared and refilled in place, and
                // the adapter gets it through mHandler.
                if(videoMessageList != null){
                    videoMessageList.clear();
                }
                VideoListManager videoListManager = new VideoListManager(getContentResolver());
                videoMessageList.addAll(videoListManager.getVideos());
                // onDestroy sets mHandler to null, so a load that finishes after that posts
                // nothing.
                Handler handler = mHandler;
                if (handler != null){
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();

    }

    /**
     * 按照固定数量一次查询
     */
    private void getRecentlyVideoByNum(){
        // Drops the call while an earlier page is still loading.
        if (mIsLoading) return;
        mIsLoading = true;

        new Thread(new Runnable() {
            @Override
            public void run() {
                if(videoListManager == null) {
                    videoListManager = new VideoListManager(getContentResolver());
                }
                List<VideoMessage> phoneVideoList = videoListManager.getVideosByNum(mPageSize);
                // Page 0 replaces the list, and later pages append to it.
                if (mCurrentPage == 0){
                    videoMessageList.clear();
                }
                videoMessageList.addAll(phoneVideoList);
                mCurrentPage++;
                Handler handler = mHandler;
                if (handler != null){
                    handler.sendEmptyMessage(0);
                }
                // Cleared only after the handler has been signalled, so the next call can start.
                mIsLoading = false;
            }
        }).start();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onRightClick(View v) {
        super.onRightClick(v);
        // Returns the current selection, or finishes with none.
        addImagePath();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,  int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private ToastDialog toastDialog = null;
    /**
     * Created on the main thread when the activity is constructed, so handleMessage runs there.
     * Any message, whatever its what, pushes videoMessageList to the adapter and dismisses the
     * loading dialog.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mVideoChooseAdapter != null) {
                mVideoChooseAdapter.setPictureList(videoMessageList);
                if(toastDialog != null) {
                    toastDialog.dismiss();
                }
            }
        };
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mHandler != null) {
            // Drops pending messages so none reach the adapter after destruction.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if(mVideoChooseAdapter != null) {
            mVideoChooseAdapter.clearThumbnailCache();
        }
        if(toastDialog != null) {
            toastDialog.dismiss();
        }
        if(videoListManager != null) {
            // Closes the cursor kept by the paged loader's manager.
            videoListManager.closeCursor();
        }
    }

    public void initListener(){
        mVideoChooseAdapter.setListener(new PictureChooseAdapter.ClickListener() {
            @Override
            public void click(int position, final int id) {
                currentClickPosition = id;
                // Click kinds 2 and 3 both toggle the tapped item; other kinds are ignored.
                switch (position) {

                    case 2:
                        chooseItem(id);
                        break;

                    case 3:
                        chooseItem(id);
                        break;

                }
            }
        });
    }

    private void chooseItem(int id) {
        if (imagePathList == null) {
            imagePathList = mVideoChooseAdapter.getPictureChoosePath();
        }
        // Tapping a chosen item removes it from the adapter, imagePathList and pathMap; when the
        // list becomes empty, the right button reverts to cancel.
        if (mVideoChooseAdapter.contains(id)) {
            mVideoChooseAdapter.removePictureChoose(id);
            imagePathList.remove(mVideoChooseAdapter.getItem(id));
            pathMap.remove(id);
            if (imagePathList.size() == 0) {
                setRightText(R.string.ps_cancel);
            }
        } else {
            // A selection is refused with a toast when the count limit is reached or the video is
            // too long. Both paths return early, so nothing changes and the grid isn't refreshed.
            if (mVideoChooseAdapter.pictureChooseSize() < mMaxPictureCount) {
                if (mVideoChooseAdapter.getItem(id).getDuration() > videoMaxMinutes * 60L) {
                    Toast.makeText(this, getString(R.string.max_video_minute, videoMaxMinutes), Toast.LENGTH_LONG).show();
                    return;
                }
                setRightText(R.string.ps_complete_sure);
                imagePathList.add(mVideoChooseAdapter.getItem(id));
                pathMap.put(id, mVideoChooseAdapter.getItem(id));
                mVideoChooseAdapter.addPictureChoose(id);
            } else {
                Toast.makeText(this,getString(R.string.max_video_count,mMaxPictureCount),Toast.LENGTH_LONG).show();
                return;
            }
        }
        mVideoChooseAdapter.notifyDataSetChanged();

        // The title shows the number chosen, or the plain title when the selection is empty.
        if (mVideoChooseAdapter.pictureChooseSize() == 0) {
            setTitleText(getString(R.string.ps_video_choose));
        } else {
            setTitleText(getString(R.string.ps_video_choose_count,mVideoChooseAdapter.pictureChooseSize()));
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back marks the result as cancelled before the default handling closes the activity.
            setResult(RESULT_CANCELED);
        }
        return super.onKeyDown(keyCode, event);
    }

    public void addImagePath(){
        intent  = new Intent("picture_choose_list");
        // With nothing chosen, the activity finishes without setting a result here.
        if(imagePathList == null || imagePathList.size() ==0){
            finish();
        }else{
            if(imagePathList != null){
                // Paths are sent in selection order under the key picture_choose_list, the same as
                // the intent's action.
                ArrayList<String> imagePath = new ArrayList<>();
                for (VideoMessage videoMessage:imagePathList){
                    imagePath.add(videoMessage.getPath());
                }
                intent.putStringArrayListExtra("picture_choose_list",imagePath);
                setResult(RESULT_OK,intent);
                Log.i(TAG, "发出了数据");
                finish();
            }
        }
    }

}
