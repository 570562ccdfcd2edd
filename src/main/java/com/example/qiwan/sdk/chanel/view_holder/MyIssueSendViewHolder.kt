/*
 * Lets the user pick up to three local images and upload them. A horizontal list shows the picked
 * files, with a null item that acts as the add button. Tapping the null item opens the album
 * picker, limited to the number of free slots. Each delete button removes its file and brings back
 * the add item if it is missing. mCurrentAlbumFiles mirrors the adapter's non-null items so a
 * picked file is not added twice. uploadImg sends the paths of all non-null items, and
 * attachFragment gives both the picker host and the upload's lifecycle scope.
 */
package com.example.qiwan.sdk.chanel.view_holder

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.DebouncingUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.album.Album
import com.example.qiwan.sdk.album.bean.AlbumFile
import com.example.qiwan.sdk.base.SevenPlayBaseFragment
import com.example.qiwan.sdk.base.recycler.JssBaseQuickAdapter
import com.example.qiwan.sdk.base.recycler.JssBaseViewHolder
import com.example.qiwan.sdk.base.widgets.abs_view_holder.AbsViewHolder
import com.example.qiwan.sdk.chanel.common_util.UploadImgUtil
import com.example.qiwan_sdk_album.utils.setImageLocalUrl

class MyIssueSendViewHolder(context: Context, mParentView: ViewGroup) :
    AbsViewHolder(context, mParentView) ,OnItemChildClickListener{

    private var mImageLs: RecyclerView? = null
    private var mAdapter: JssBaseQuickAdapter<AlbumFile>? = null


    /**
     * Adding a file equal to one already in the set returns false, so the picker's success
     * callback skips re-picked files; entries are removed together with their adapter rows.
     */
    private val mCurrentAlbumFiles = LinkedHashSet<AlbumFile>()
    var attachFragment: SevenPlayBaseFragment? = null

    override fun initView() {
        mImageLs = mContentView?.findViewById(R.id.mImageLs)
        mImageLs?.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        mImageLs?.setHasFixedSize(true)
        mAdapter = object :
            JssBaseQuickAdapter<AlbumFile>(R.layout.chanel_my_issue_send_fragment_item_album) {
            override fun convert(holder: JssBaseViewHolder, item: AlbumFile?) {
                super.convert(holder, item)
                onItemConvert(holder, item)
            }
        }
        // The null item is the add slot; onItemConvert renders it as the picker button instead of
        // a picture.
        mAdapter?.addData(null)
        mImageLs?.adapter = mAdapter
        mAdapter?.addChildClickViewIds(R.id.mDelete, R.id.my_send_issue_pic)
        mAdapter?.setOnItemChildClickListener(this)
    }

    private fun onItemConvert(holder: JssBaseViewHolder?, item: AlbumFile?) {
        // A null item shows only my_send_issue_pic, while a real file shows its picture and delete
        // button, so one layout serves both kinds of row.
        holder?.setJsVisible(R.id.mDelete,item !=null)
            ?.setJsVisible(R.id.mPic,item !=null)
            ?.setJsVisible(R.id.my_send_issue_pic, item == null)
            ?.setImageLocalUrl(R.id.mPic, item ?.path)
    }

    override fun getLayoutId(): Int = R.layout.chanel_my_issue_send_view_holder

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            width = FrameLayout.LayoutParams.MATCH_PARENT
            height = FrameLayout.LayoutParams.WRAP_CONTENT
        }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when(view.id){
            R.id.mDelete ->{
                val item = mAdapter?.getItem(position)
                mCurrentAlbumFiles.remove(item)
                mAdapter?.removeAt(position)
                val size = mAdapter?.itemCount?:0
                // The add slot is removed once three pictures are shown, so after a delete it may
                // be missing; for example, deleting one of three pictures leaves two items and no
                // null, so a null is appended.
                val addSlotIndex = if (size > 0) (0 until size).firstOrNull { mAdapter?.getItem(it) == null } ?: -1 else -1
                if (addSlotIndex < 0) {
                    mAdapter?.addData(null)
                }
            }
            R.id.my_send_issue_pic ->{
                // Ignores rapid repeated taps on the same view, so the picker is not opened twice.
                if (!DebouncingUtils.isValid(view)) {
                    return
                }
                val currentAvailableCount = currentAvailableCount()
                if (currentAvailableCount <= 0) {
                    return
                }
                // The picker is capped at the free slot count, for example 3 - 1 = 2 when one
                // picture is already shown.
                Album.getInstance().multipleImageAlbum(false)
                    .setMaxSelectCount(currentAvailableCount)
                    .onSuccess {
                        it?.forEach {file ->
                            if(mCurrentAlbumFiles.add(file)){
                                // New files go in at index 0, so the newest is shown first and the
                                // add slot stays at the end.
                                mAdapter ?.addData(0,file)
                            }
                        }
                        val nullIndex = nullIndex()
                        if(nullIndex>=0){
                            val itemCount = mAdapter?.itemCount?:0
                            // With the slot present, itemCount - 1 is the picture count; two
                            // pictures plus the slot, plus one pick, gives 4 items and 3 >= 3, so
                            // the slot is dropped.
                            if((itemCount-1)>=maxPicCount()){
                                mAdapter?.removeAt(nullIndex)
                            }
                        }
                    }
                    .execute(attachFragment)
            }
        }
    }

    /**
     * Maximum number of pictures.
     *
     * @return the int
     */
    private fun maxPicCount(): Int {
        return 3
    }

    /**
     * 当前可以添加图片数量.
     */
    private fun currentAvailableCount(): Int {
        val availableCount = maxPicCount() - getImgSize()
        return kotlin.math.abs(availableCount)
    }

    private fun nullIndex():Int{
        val size = mAdapter?.itemCount?:0
        // Returns the position of the add slot, or -1 when the list is empty or holds only
        // pictures.
        return if (size > 0) (0 until size).firstOrNull { mAdapter?.getItem(it) == null } ?: -1 else - 1
    }
    /**
     * Counts non-null items only, meaning pictures without the add slot.
     */
    fun getImgSize():Int{
        var count = 0
        val itemCount = mAdapter?.itemCount?:0
        if(itemCount>0){
            (0 until itemCount).forEach {
                if(mAdapter?.getItem(it)!=null){
                    count++
                }
            }
        }
        return count
    }

    /**
     * Leaves the list with just the add slot and empties the duplicate-check set to match.
     */
    fun clear() {
        mCurrentAlbumFiles.clear()
        mAdapter?.clears()
        mAdapter?.addData(null)
    }

    fun uploadImg(res:(List<String>)->Unit){
        val paths = arrayListOf<String>()
        val itemCount = mAdapter?.itemCount?:0
        if(itemCount>0){
            (0 until itemCount).forEach {
                val albumFile = if (mAdapter == null) null else mAdapter?.getItem(it)
                if (albumFile != null) {
                    // A null path becomes an empty string, so paths has one entry per picture.
                    val path = albumFile.path ?: ""
                    paths.add(path)
                }
            }
        }
        UploadImgUtil.getInstance()
            .onUploadImg(mContext,paths,attachFragment?.lifecycleScope){
                // The callback gets the uploaded results only if there are at least as many as the
                // paths sent; otherwise it gets an empty list.
                if(it.size>=paths.size){
                    res.invoke(it)
                } else {
                    res.invoke(emptyList())
                }
            }
    }
}
