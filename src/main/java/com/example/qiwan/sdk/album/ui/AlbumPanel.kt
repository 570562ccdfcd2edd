/*
 * setFunctionBean must run before the view is built, because onInitView reads the bean for the
 * permission set and the media type. Once read access is granted, MediaTask fills the grid. Each
 * tap keeps a file's isChecked and the bean's checkedFiles in step, and the confirm label counts
 * that list. Confirm sends the checked rows to the success callback, and every exit goes through
 * finish.
 */
package com.example.qiwan.sdk.album.ui

import android.Manifest
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.album.bean.AlbumFile
import com.example.qiwan.sdk.album.bean.FunctionBean
import com.example.qiwan.sdk.album.constant.AlbumErrorMode
import com.example.qiwan.sdk.album.constant.AlbumMedia
import com.example.qiwan.sdk.album.interfaces.AlbumPanelNode
import com.example.qiwan.sdk.album.media_reader.task.MediaTask
import com.example.qiwan.sdk.base.SevenPlayBaseFragment
import com.example.qiwan.sdk.base.uitl.ToastView
import com.example.qiwan_sdk_album.utils.localImage
import java.io.File

/**
 * The picker page: lists the device's media of the bean's type (newest first), lets the user check
 * up to [FunctionBean.getSelectCount] files and hands them to the success callback. Cancel or Back
 * closes it without a result; a refused read permission is reported to the failed callback.
 */
class AlbumPanel : SevenPlayBaseFragment(), AlbumPanelNode {

    companion object {
        @JvmStatic
        fun newInstance(): AlbumPanel = AlbumPanel()
    }

    private var mFunctionBean: FunctionBean? = null
    private var mTitle: TextView? = null
    private var mConfirm: TextView? = null

    /**
     * A row's name is the last path segment, or empty when the path is null. Only media type 1
     * gets a thumbnail. A disabled row is drawn at 0.4 alpha and still shown, but onToggle ignores
     * taps on it.
     */
    private val mAdapter = object : BaseQuickAdapter<AlbumFile, BaseViewHolder>(R.layout.album_panel_item) {
        override fun convert(holder: BaseViewHolder, item: AlbumFile) {
            holder.setText(R.id.mAlbumName, File(item.path ?: "").name)
            holder.getView<CheckBox>(R.id.mAlbumCheck).isChecked = item.isChecked
            holder.getView<ImageView>(R.id.mAlbumThumb).localImage(if (item.mediaType == 1) item.path else null)
            holder.itemView.alpha = if (item.isDisable) 0.4f else 1f
        }
    }

    /**
     * Registered as a field because the Activity Result API requires registration before the
     * fragment is created. The granted map is ignored and the permissions are checked afresh, so
     * on Android 13 granting only one of two requested permissions counts as refused.
     */
    private val mPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            if (hasReadPermission()) loadMedia() else onPermissionFailed()
        }

    fun setFunctionBean(functionBean: FunctionBean) {
        mFunctionBean = functionBean
    }

    override fun getFunctionBean(): FunctionBean? = mFunctionBean

    override fun getLayoutId(): Int = R.layout.album_panel

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        mTitle = view.findViewById(R.id.mAlbumTitle)
        mConfirm = view.findViewById(R.id.mAlbumConfirm)
        view.findViewById<RecyclerView>(R.id.mAlbumList).apply {
            layoutManager = GridLayoutManager(context, 4)
            adapter = mAdapter
        }
        mAdapter.setOnItemClickListener { _, _, position -> onToggle(position) }
        view.findViewById<View>(R.id.mAlbumCancel).setOnClickListener { finish() }
        mConfirm?.setOnClickListener { onConfirm() }
        updateConfirm()
        if (hasReadPermission()) loadMedia() else mPermissionLauncher.launch(readPermissions())
    }

    /**
     * Below Android 13 one storage permission covers everything. From 13 on, the bean's media type
     * picks images or video, and any other type or a null bean asks for both.
     */
    private fun readPermissions(): Array<String> = when {
        Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU -> arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        mFunctionBean?.mediaType == AlbumMedia.MEDIA_FOR_IMAGE -> arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
        mFunctionBean?.mediaType == AlbumMedia.MEDIA_FOR_VIDEO -> arrayOf(Manifest.permission.READ_MEDIA_VIDEO)
        else -> arrayOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
    }

    private fun hasReadPermission(): Boolean = readPermissions().all {
        ContextCompat.checkSelfPermission(requireContext(), it) == PackageManager.PERMISSION_GRANTED
    }

    private fun onPermissionFailed() {
        mFunctionBean?.failedCallback?.onFailed(
            AlbumErrorMode.PERMISSION_FAILED_CODE,
            AlbumErrorMode.PERMISSION_FAILED_MSG
        )
        finish()
    }

    /**
     * Reads the media in the background; the first folder holds every file.
     */
    private fun loadMedia() {
        // An empty folder list leaves the grid empty and the title unset. updateConfirm runs again
        // because the bean may already hold checked files.
        val task: AsyncTask<Void, Void, *> = MediaTask(mFunctionBean).setCallback { folders ->
            val all = folders.firstOrNull() ?: return@setCallback
            mTitle?.text = all.name
            mAdapter.setList(all.albumFiles)
            updateConfirm()
        }
        task.execute()
    }

    private fun onToggle(position: Int) {
        val bean = mFunctionBean ?: return
        val file = mAdapter.getItem(position)
        if (file.isDisable) {
            return
        }
        // Unchecking is always allowed; only a new check is refused at the limit. With selectCount
        // 3 and three files checked, tapping a fourth shows the toast, while tapping a checked one
        // drops the count to 2.
        if (!file.isChecked && bean.checkedFiles.size >= bean.selectCount) {
            ToastView.toastInfo(requireContext(), getString(R.string.album_select_max, bean.selectCount))
            return
        }
        file.isChecked = !file.isChecked
        // The flag and the bean's list change together, so the row and the confirm count never
        // disagree.
        if (file.isChecked) bean.checkedFiles.add(file) else bean.checkedFiles.remove(file)
        mAdapter.notifyItemChanged(position)
        updateConfirm()
    }

    private fun updateConfirm() {
        val bean = mFunctionBean ?: return
        // Fills the label's two placeholders with the checked count and the limit.
        mConfirm?.text = getString(R.string.album_confirm, bean.checkedFiles.size, bean.selectCount)
        mConfirm?.isEnabled = bean.checkedFiles.isNotEmpty()
    }

    private fun onConfirm() {
        // Results come from the adapter's rows in list order, newest first, not from checkedFiles,
        // so tap order does not affect the callback.
        mFunctionBean?.successCallback?.onSuccess(mAdapter.data.filter { it.isChecked })
        finish()
    }

    override fun finish() {
        // Once the fragment is detached, a second call does nothing, for example Back after a
        // permission failure.
        if (isAdded) {
            pop()
        }
    }

    override fun onBackPressed() {
        finish()
    }
}
