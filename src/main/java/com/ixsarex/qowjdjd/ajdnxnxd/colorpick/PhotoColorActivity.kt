/*
 * Lets the user choose a background colour for a photo passed in by path. It then draws the photo
 * over that colour, fits the result to a target size and saves it to the gallery. initViews reads
 * the path and SizeBean from the intent, fills the colour list, and links list clicks to
 * selectedColor and the preview background. The confirm button, once storage permission is
 * granted, calls saveCroppedPhoto. That method reads photoPath, size and selectedColor, writes
 * intermediate images through FileUtil, saves the final image and shows a dialog whose confirm
 * closes the screen.
 */
package com.ixsarex.qowjdjd.ajdnxnxd.colorpick

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapRegionDecoder
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.lxzj.photo.eczjzsc.R
import com.ixsarex.qowjdjd.ajdnxnxd.bbsjdkee.BaseActivity
import com.ixsarex.qowjdjd.ajdnxnxd.psjdjdk.bsnnxe.ColorBean
import com.ixsarex.qowjdjd.ajdnxnxd.psjdjdk.bsnnxe.SizeBean

import java.io.IOException

import app.permission.ui.util.ViewUtils
import app.common.ui.util.StatusBarHelper
import app.tools.ui.util.FileUtil
import app.permission.ui.util.checkPermission
import app.permission.ui.util.onGranted
import app.permission.ui.util.saveBitmapToGallery
import app.permission.ui.util.storagePermissions
import app.main.ui.common.widget.dialog.SaveTipDialog

class PhotoColorActivity : BaseActivity() {
    private var photoPath: String? = null
    private var size: SizeBean? = null
    private var saveTipDialog: SaveTipDialog? = null
    private val colorAdapter: ColorAdapter by lazy { ColorAdapter() }
    /**
     * Handed to the adapter and also changed directly by the click handler and initColors, so
     * selection flags must be set here and then followed by a notify call.
     */
    private val colorList = mutableListOf<ColorBean>()
    /**
     * Hex colour painted behind the saved photo. It starts equal to the first entry, but no entry
     * is marked selected until a click or a matching colorBean extra.
     */
    private var selectedColor: String = "#4F98FF"

    override fun getLayoutId(): Int = R.layout.activity_photo_color

    override fun initData() {}

    override fun initViews(savedInstanceState: Bundle?) {
        val llTitleFull = findViewById<RelativeLayout>(R.id.ry_title)
        StatusBarHelper.setupTopBar(this, llTitleFull)
        
        // 获取传入的图片路径
        photoPath = intent.getStringExtra("path")
        photoPath?.let { path ->
            Glide.with(this).load(path).into(findViewById<ImageView>(R.id.iv_photo))
        }
        
        checkPermission {}
        
        // 关闭按钮
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            finish()
        }
        
        // 初始化颜色数据
        initColors()
        
        // 获取尺寸信息
        size = intent.getParcelableExtra("size")
        size?.let {
            findViewById<TextView>(R.id.tv_size).text = "${it.title}(${it.subtitle})"
        }
        
        // 设置颜色选择器
        val rvColor = findViewById<RecyclerView>(R.id.ry_color)
        rvColor.adapter = colorAdapter
        colorAdapter.setNewInstance(colorList)
        // Clears every flag before setting the clicked one, so exactly one entry shows as
        // selected. The preview background and selectedColor are updated together, so the saved
        // image matches what is shown.
        colorAdapter.setOnItemClickListener { _, _, position ->
            colorList.forEach { it.selected = false }
            colorList[position].selected = true
            colorAdapter.notifyDataSetChanged()
            selectedColor = colorList[position].color
            findViewById<ImageView>(R.id.iv_photo).setBackgroundColor(Color.parseColor(selectedColor))
        }
        
        // 确定按钮
        val tvNext = findViewById<TextView>(R.id.tv_sure)
        ViewUtils.bindClick(tvNext, object : ViewUtils.OnClick {
            override fun onClick() {
                this@PhotoColorActivity.checkPermission(storagePermissions, 2) {
                    this@PhotoColorActivity.onGranted {
                        saveCroppedPhoto()
                    }
                }
            }
        })
    }
    
    private fun initColors() {
        colorList.add(ColorBean("#4F98FF", "蓝", false))
        colorList.add(ColorBean("#FFFFFF", "白", false))
        colorList.add(ColorBean("#E23838", "红", false))
        colorList.add(ColorBean("#0C71FF", "深蓝", false))
        colorList.add(ColorBean("#DDE1E7", "灰白", false))
        colorList.add(ColorBean("#9ED7FF", "蓝白", false))
        
        // 如果有传入的颜色，设置默认选中
        intent.getParcelableExtra<ColorBean>("colorBean")?.let { defaultColor ->
            selectedColor = defaultColor.color
            // Matching is by name. A passed colour whose name is not in this list still sets
            // selectedColor and the preview, but leaves every entry unselected.
            colorList.find { it.name == defaultColor.name }?.selected = true
            findViewById<ImageView>(R.id.iv_photo).setBackgroundColor(Color.parseColor(defaultColor.color))
        }
    }
    
    private fun saveCroppedPhoto() {
        // Returns without any message when the path is null or empty or no SizeBean was passed.
        photoPath?.takeIf { it.isNotEmpty() }?.let { path ->
            size?.let { dstSize ->
                // 将目标背景颜色平铺到一个图层上
                val bmp_rectangle = BitmapFactory.decodeFile(path)
                val height_rectangle = bmp_rectangle.height  // 矩形高
                val width_rectangle = bmp_rectangle.width   // 矩形宽
                val bmp_bg = Bitmap.createBitmap(width_rectangle, height_rectangle, Bitmap.Config.ARGB_8888)
                val cvs_bg = Canvas(bmp_bg)
                val p = Paint()
                p.color = Color.parseColor(selectedColor) //背景颜色
                p.style = Paint.Style.FILL
                cvs_bg.drawRect(0f, 0f, width_rectangle.toFloat(), height_rectangle.toFloat(), p)
                val rct_dst = Rect(0, 0, width_rectangle, height_rectangle) // 目标显示图片区域
                val rct_src = Rect(0, 0, width_rectangle, height_rectangle) // 原图内容区域
                // Source and destination rects are both the full bitmap, so the photo is drawn
                // unscaled, and any transparent pixels in it show the chosen colour.
                cvs_bg.drawBitmap(bmp_rectangle, rct_src, rct_dst, p)

                var descOriginWidth = bmp_bg.width
                var descOriginHeight = bmp_bg.height

                try {
                    // descWidth holds the target height and descHeight the target width.
                    // widthScale compares heights, heightScale compares widths, and the smaller
                    // ratio decides whether the image must be enlarged.
                    val descWidth = dstSize.height!!.toFloat()
                    val descHeight = dstSize.width!!.toFloat()
                    val widthScale = bmp_bg.height / descWidth
                    val heightScale = bmp_bg.width / descHeight
                    val finalScale = minOf(widthScale, heightScale)
                    
                    var croppedPath: String
                    
                    // Example: a 200x300 image with a 400x500 target gives ratios 0.6 and 0.5.
                    // finalScale 0.5 doubles the image to 400x600, and the cut is 400x500 at left
                    // 0, top 50.
                    if (finalScale < 1) {
                        val bmp = Matrix()
                        bmp.postScale(1 / finalScale, 1 / finalScale)
                        val resizedBitmap = Bitmap.createBitmap(bmp_bg, 0, 0, bmp_bg.width, bmp_bg.height, bmp, true)
                        val tempPath = FileUtil.saveImage(resizedBitmap, this)
                        val decoder = BitmapRegionDecoder.newInstance(tempPath, true)
                        // The enlarged image is at least the target size, so the cut is the
                        // target size itself, centred in the enlarged image.
                        descOriginWidth = resizedBitmap.width
                        descOriginHeight = resizedBitmap.height
                        val targetW = descHeight
                        val targetH = descWidth
                        val left = Math.round((descOriginWidth - targetW) / 2)
                        val top = Math.round((descOriginHeight - targetH) / 2)
                        val rect = Rect(0, 0, Math.round(targetW), Math.round(targetH))
                        rect.offsetTo(left, top)
                        val decodedBitmap = decoder.decodeRegion(rect, BitmapFactory.Options())
                        decoder.recycle()
                        croppedPath = FileUtil.saveImage(decodedBitmap, this)
                    } else {
                        // Example: a 1000x1200 image with a 300x400 target gives ratios 3 and
                        // 3.33, so finalScale is 3. The cut is 900x1200 at left 50, top 0: the
                        // largest centred region with the target's proportions.
                        val decoder = BitmapRegionDecoder.newInstance(FileUtil.saveImage(bmp_bg, this), true)
                        val targetW = descHeight * finalScale
                        val targetH = descWidth * finalScale
                        val left = Math.round((descOriginWidth - targetW) / 2)
                        val top = Math.round((descOriginHeight - targetH) / 2)
                        val rect = Rect(0, 0, Math.round(targetW), Math.round(targetH))
                        rect.offsetTo(left, top)
                        val decodedBitmap = decoder.decodeRegion(rect, BitmapFactory.Options())
                        decoder.recycle()
                        
                        // 缩放到目标大小
                        val bmp = Matrix()
                        // Separate x and y factors shrink the cut to exactly the target size, e.g.
                        // 900x1200 times 1/3 gives 300x400. Rounding of the cut size is absorbed
                        // here.
                        bmp.postScale(descHeight / decodedBitmap.width, descWidth / decodedBitmap.height)
                        val resizedBitmap = Bitmap.createBitmap(decodedBitmap, 0, 0, decodedBitmap.width, decodedBitmap.height, bmp, true)
                        croppedPath = FileUtil.saveImage(resizedBitmap, this)
                    }
                    
                    val finalBitmap = BitmapFactory.decodeFile(croppedPath)
                    saveBitmapToGallery(this, finalBitmap)
                    
                    // 显示对话框
                    if (saveTipDialog == null) {
                        saveTipDialog = SaveTipDialog(this, 1)
                    }
                    saveTipDialog!!.listener = (object : SaveTipDialog.OnConfirmListener {
                        override fun onConfirm() {
                            finish()
                        }
                    })
                    // Showing a dialog on a finishing or destroyed activity would fail, so the
                    // dialog is skipped then, although the image is already saved.
                    if (!isFinishing && !isDestroyed) {
                        saveTipDialog!!.show()
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
