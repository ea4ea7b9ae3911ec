/*
 * Loads picture lists through PictureTask and GalleryTask and publishes each result or failure to
 * its own LiveData for observers. A recent-pictures load is the entry point: it filters the
 * pictures, publishes them, and on the first success starts the gallery-list load. The gallery
 * load reads the published recent list to put a summary entry first. Per-bucket loads pass through
 * the same filter, and every failure posts LOAD_FAIL_ERROR to errorLiveData.
 */
package net.evtatec.image.picturelib.viewmodel

import android.content.ContentResolver
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.briretix.plogger.upime.UpimeLog
import io.reactivex.disposables.CompositeDisposable
import net.evtatec.image.picturelib.model.GalleryListModel
import net.evtatec.image.picturelib.model.PictureDataModel
import net.evtatec.image.picturelib.task.GalleryTask
import net.evtatec.image.picturelib.task.PictureTask

class MediaFileChooseViewModel : ViewModel() {

    private var _tag = this::class.java.simpleName

    val recentPicturesLiveData = MutableLiveData<List<PictureDataModel>>()
    val galleryListLiveData = MutableLiveData<List<GalleryListModel>>()
    val errorLiveData = MutableLiveData<Int>()
    val galleryPicturesListLiveData = MutableLiveData<List<PictureDataModel>>()

    var currentGalleryPath: String = ""
    var currentBucketId: String = ""
    var filterPictureList: List<String>? = null

    private val disposables = CompositeDisposable()

    fun getRecentlyPicture(contentResolver: ContentResolver) {
        val disposable = PictureTask.getRecentlyPicture(contentResolver, Int.MAX_VALUE)
                .map { filterPictures(it) }
                .subscribe({ recentList ->
                    recentPicturesLiveData.value = recentList
                    // The gallery list is built only once, after the recent list is set, because
                    // its map step reads recentPicturesLiveData.value; later recent reloads leave
                    // it unchanged.
                    if (galleryListLiveData.value == null) {
                        getGalleryList(contentResolver)
                    }
                }, {
                    errorLiveData.value = LOAD_FAIL_ERROR
                })
        disposables.add(disposable)
    }

    private fun getGalleryList(contentResolver: ContentResolver) {
        val disposable = GalleryTask.getGalleryList(contentResolver)
                .map {
                    // Prepend an entry for the recent pictures when there are any
                    recentPicturesLiveData.value?.apply {
                        if (isNotEmpty())
                            // With 12 recent pictures the list gains, at index 0, an entry holding
                            // currentGalleryPath as it is at that moment, a count of 12 and the
                            // first recent picture's url.
                            it.add(0, GalleryListModel(currentGalleryPath, this.size, this[0].url, null))
                    }
                    it
                }
                .subscribe({ galleryList ->
                    UpimeLog.i(_tag, galleryList)
                    galleryListLiveData.value = galleryList
                }, {
                    errorLiveData.value = LOAD_FAIL_ERROR
                })
        disposables.add(disposable)
    }

    fun getPictureForGallery(contentResolver: ContentResolver, bucketId: String?) {
        val disposable = PictureTask.getPictureForGallery(contentResolver, bucketId)
                .map { filterPictures(it) }
                .subscribe({ recentList ->
                    galleryPicturesListLiveData.value = recentList
                }, {
                    errorLiveData.value = LOAD_FAIL_ERROR
                })
        disposables.add(disposable)
    }

    /**
     * Keeps input order and always returns a new list, so an empty input or an input with every
     * url empty yields an empty list rather than the input itself.
     */
    private fun filterPictures(paths: List<PictureDataModel>) : List<PictureDataModel> {
        val list = ArrayList<PictureDataModel>()
        if (paths.isNotEmpty()) {
            for (model in paths) {
                if (!TextUtils.isEmpty(model.url)) {
                    if (canShow(model)) {
                        list.add(model)
                    }
                }
            }
        }
        return list
    }


    // Without a filter every picture is shown, otherwise its name must end with one of the filter suffixes
    private fun canShow(model: PictureDataModel?): Boolean {
        // With no filter set, every model passes, including a null one, because this check comes
        // before the null check.
        if(filterPictureList.isNullOrEmpty()){
            return true
        }
        if (model == null||model.url.isEmpty()) {
            return false
        }
        // Falls back to the url when displayName is null; the suffix match ignores case, so a
        // filter "jpg" accepts "IMG_01.JPG".
        val displayName = model.displayName ?: model.url
        filterPictureList?.forEach {
            if (displayName.endsWith(it,true)) {
                return true
            }
        }
        return false
    }

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }

    companion object{
        /**
         * The one value posted to errorLiveData, whichever of the three loads failed.
         */
        const val LOAD_FAIL_ERROR = 0
    }

}
