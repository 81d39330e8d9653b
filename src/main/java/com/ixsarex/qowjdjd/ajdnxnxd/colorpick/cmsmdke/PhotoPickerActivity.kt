/*
 * Shows device images from MediaStore in a four-column grid and lets the user pick exactly one.
 * The picked image is compressed with Luban, uploaded as Base64, and then PhotoColorActivity is
 * opened with the returned image. initData builds the grid and checks storage permission, which
 * leads to loadLocalImages filling the shared items list that the adapter renders.
 * handleSelectClick keeps selectedPositions, selectedPaths and the adapter's own selection in
 * step, with at most one entry in each. The confirm button sends that path through
 * compressAndUpload, whose callbacks return to the UI thread to close the progress dialog and then
 * either navigate or show the tip dialog.
 */
package com.ixsarex.qowjdjd.ajdnxnxd.colorpick.cmsmdke

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.provider.MediaStore
import android.util.Base64
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.GridSpanSizeLookup
import com.lxzj.photo.eczjzsc.R
import com.ixsarex.qowjdjd.ajdnxnxd.bbsjdkee.BaseActivity
import com.ixsarex.qowjdjd.ajdnxnxd.colorpick.PhotoColorActivity
import app.permission.ui.util.manageFilesRequestCode
import app.permission.ui.util.checkPermission
import app.permission.ui.util.storagePermissions
import app.common.ui.util.StatusBarHelper
import app.permission.ui.util.ViewUtils
import app.tools.ui.util.FileUtil
import app.tools.ui.util.ImageUtil
import app.core.common.utils.ToastUtils
import app.upload.ui.util.api.UploadApi
import app.upload.ui.util.api.UploadCallback
import app.ui.bill.dialog.loading.LoadingDialog
import app.main.ui.common.widget.dialog.KnownTipDialog
import kotlinx.android.synthetic.main.activity_photo_picker.*
import me.shaohui.advancedluban.Luban
import me.shaohui.advancedluban.OnCompressListener
import org.jetbrains.anko.startActivity
import java.io.File

class PhotoPickerActivity : BaseActivity() {
   /**
    * The adapter receives this same list instance, so it is changed in place and never reassigned.
    */
   private val items = mutableListOf<PhotoItem>()
    private var waitDialog: KnownTipDialog? = null
    private var progressDialog: LoadingDialog? = null
    /**
     * Keys are adapter positions, and at most one key is held at a time.
     */
    private var selectedPositions = mutableMapOf<Int, Boolean>()
    private val selectedPaths = mutableListOf<String>()
    private var adapter: PhotoPickerAdapter? = null
    /**
     * Read from the "edit_type" extra in initData, defaulting to 1, and handed to the adapter.
     */
    private var editType = 1
    override fun getLayoutId(): Int {
        return R.layout.activity_photo_picker
    }

    override fun initView() {
        iv_close.setOnClickListener { finish() }
        ViewUtils.bindClick(tv_sure, object : ViewUtils.OnClick {
            override fun onClick() {
                processSelectedPhoto()
            }
        })
    }

    /**
     * Only index 0 is used, because handleSelectClick never leaves more than one path in the list.
     */
    private fun processSelectedPhoto() {
        if(selectedPaths.size > 0) {
            val path = selectedPaths[0]
            compressAndUpload(path)
        } else {
            ToastUtils.show("未选择照片")
        }
    }


    /**
     * The dialog is created once and reused, and it is not shown while the activity is finishing
     * or destroyed.
     */
    fun showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = LoadingDialog(this)
        }
        if (!isFinishing && !isDestroyed) {
            progressDialog?.show()
        }
    }

    /**
     * Does nothing if the dialog was never created or is already hidden.
     */
    private fun dismissProgressDialog() {
        if (progressDialog?.isShowing == true) {
            progressDialog?.dismiss()
        }
    }

    private fun showWaitDialog() {
        if (waitDialog == null) {
            waitDialog = KnownTipDialog(this)
        }
        if (!isFinishing && !isDestroyed) {
            waitDialog?.show()
        }
    }

    /**
     * Progress is shown first, and every path out of the compress and upload callbacks dismisses
     * it again.
     */
    fun compressAndUpload(path: String) {
        showProgressDialog()

        Luban.compress(this, FileUtil.getFileByPath(path))
            .setMaxSize(5120) // 设置压缩的最大尺寸为5MB
            .putGear(4)
            .launch(object : OnCompressListener {
                override fun onStart() {}

                override fun onSuccess(file: File?) {
                    // 压缩成功后的处理
                    val base64 = Base64.encodeToString(FileUtil.readFileBytes(file?.absolutePath), Base64.NO_WRAP)
                    UploadApi().upload(6,base64,"","",0,"", object : UploadCallback {
                        @SuppressLint("SuspiciousIndentation")
                        override fun onSuccess(resultUrl: String?) {
                            // The dialog, file and navigation work is posted to the UI thread from
                            // inside the upload callback.
                            runOnUiThread {
                                dismissProgressDialog()
                                // The returned value is decoded into an image and saved locally,
                                // and the saved result is passed on as "path".
                                val itc = FileUtil.saveImage(
                                    ImageUtil.decode(resultUrl),
                                    this@PhotoPickerActivity
                                )
                                // The "colorBean" and "size" extras this screen received are
                                // forwarded unchanged.
                                this@PhotoPickerActivity.startActivity<PhotoColorActivity>(Pair("colorBean",intent.getParcelableExtra<Parcelable>("colorBean")),Pair("size",intent.getParcelableExtra<Parcelable>("size")),Pair("path",itc))
                                // RESULT_OK is set before finish so that the caller sees success.
                                this@PhotoPickerActivity.setResult(Activity.RESULT_OK, Intent())
                                finish()
                            }
                        }

                        // An upload failure ends the same way as a compression failure in onError
                        // below.
                        override fun error() {
                            runOnUiThread {
                                dismissProgressDialog()
                                showWaitDialog()
                            }
                        }
                    })
                }

                override fun onError(e: Throwable?) {
                    // 处理压缩错误
                    runOnUiThread {
                        dismissProgressDialog()
                        showWaitDialog()
                    }
                }
            })
    }


/**
 * A path is kept when its text after the last dot matches jpg, png, jpeg or bmp ignoring case, and
 * the file exists. For example, "/d/A.JPG" gives "JPG", which lowercases to "jpg" and passes. A
 * path with no dot uses the whole path as the suffix and is dropped.
 */
fun loadLocalImages(context: Context): List<String>? {
    items.clear()
    val list = mutableListOf<String>()
    val contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    val cursor = context.contentResolver.query(contentUri, null, null, null, null)
    if (cursor != null && cursor.count > 0) {
        while (cursor.moveToNext()) {
            val imagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
            val suffix = imagePath.substring(imagePath.lastIndexOf(".") + 1, imagePath.length)
            if (suffix.lowercase() == "jpg" || suffix.lowercase() == "png" || suffix.lowercase() == "jpeg" || suffix.lowercase() == "bmp") {
                val file = File(imagePath)
                if (file.exists()) {
                    list.add(imagePath)
                }
            }
        }
        cursor.close()
        // items are filled in the reverse of the cursor order, while the returned list keeps the
        // cursor order.
        list.reversed().forEach { items.add(PhotoItem(it, 1)) }
        adapter?.notifyDataSetChanged()
        return list
    }
    // Reached when the query returns null or no rows. items has already been cleared, so the grid
    // ends up empty.
    cursor?.close()
    return null
}

override fun initData(savedInstanceState: Bundle?) {
    StatusBarHelper.setupTopBar(this, rl)
    StatusBarHelper.setLightMode(this, true)
    editType = intent.getIntExtra("edit_type", 1)
    val gridLayoutManager = GridLayoutManager(this, 4)
    gridLayoutManager.orientation = LinearLayoutManager.VERTICAL
    rv.layoutManager = gridLayoutManager
    // Without an item animator, selection refreshes redraw immediately.
    rv.itemAnimator = null
    adapter = PhotoPickerAdapter(this, items, editType)
    rv.adapter = adapter
    checkStoragePermission()
    // Items of view type 2 span 3 of the 4 columns, and every other type spans 1.
    adapter!!.setGridSpanSizeLookup(object : GridSpanSizeLookup {
        override fun getSpanSize(gridLayoutManager: GridLayoutManager, viewType: Int, position: Int): Int {
            return when (viewType) {
                2 -> 3
                else -> 1
            }
        }
    })
    adapter!!.setOnItemChildClickListener(this::handleSelectClick)
}

/**
 * Tapping the selected row clears everything. Tapping another row replaces the selection. Example:
 * with 3 selected, tapping 5 clears 3 and stores {5: true} with 5's url.
 */
private fun handleSelectClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
    val item = adapter.data[position] as PhotoItem
    if (view.id == R.id.ll_select) {
        if (selectedPositions.containsKey(position)) {
            selectedPositions.clear()
            this.adapter!!.clearSelection()
            selectedPaths.clear()
            // Only this row held the mark, so redrawing it alone is enough.
            adapter.notifyItemChanged(position)
        } else {
            selectedPositions.clear()
            this.adapter!!.clearSelection()
            selectedPaths.clear()
            selectedPositions[position] = true
            selectedPaths.add(item.url!!)
            this.adapter!!.setSelected(position, true)
            // A full refresh also redraws the previously selected row, whose position is no longer
            // tracked once the map is cleared.
            adapter.notifyDataSetChanged()
        }
    }
}

override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // After returning from the manage-files request, the check runs again so the images can load.
    if (requestCode == manageFilesRequestCode) {
        checkStoragePermission()
    }
}

@SuppressLint("CheckResult")
fun checkStoragePermission() {
    // loadLocalImages clears items first, so repeated permission checks do not duplicate entries.
    this.checkPermission(storagePermissions,2) {
        loadLocalImages(this)
    }
}
}
