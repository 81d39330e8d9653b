/*
 * Lets the user pick a photo size from a fixed list and a background color, then opens
 * PhotoPickerActivity with both. initViews fills sizeList through loadSizes, hands that same list
 * to the adapter and wires the click handlers. Size clicks change isSelected on the list items in
 * place and refresh the adapter, so the fragment and the adapter share the list as state.
 * selectedColor starts at a default and is replaced from the color dialog callback. The start
 * button reads both values only at click time.
 */
package com.ixsarex.qowjdjd.ajdnxnxd.colorpick

import android.graphics.Paint
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lxzj.photo.eczjzsc.R
import com.ixsarex.qowjdjd.ajdnxnxd.bbsjdkee.BaseBillFragment
import com.ixsarex.qowjdjd.ajdnxnxd.psjdjdk.bsnnxe.ColorBean
import com.ixsarex.qowjdjd.ajdnxnxd.psjdjdk.bsnnxe.SizeBean
import com.ixsarex.qowjdjd.ajdnxnxd.colorpick.cmsmdke.PhotoPickerActivity
import com.ixsarex.qowjdjd.ajdnxnxd.psjdjdk.vodjkdkd.CircleColorView
import app.main.ui.common.widget.dialog.ColorPickDialog
import app.main.ui.common.widget.dialog.ColorPickDialog.OnColorSelectedListener
import app.permission.ui.util.ViewUtils
import app.common.ui.util.StatusBarHelper
import app.banner.ui.common.BannerHelper
import org.jetbrains.anko.startActivity

class SizePickerFragment : BaseBillFragment() {

    // RecyclerView адаптер
    val adapter: SizeAdapter by lazy {
        // Built on first access, which happens in initViews when it is assigned to the
        // RecyclerView.
        SizeAdapter()
    }

    fun setCurrentSizeText(text: String) {
        // requireView throws if this runs before the view exists or after it is destroyed, so it
        // is only safe from view callbacks.
        requireView().findViewById<TextView>(R.id.tv_current_size).text  = text
    }

    /**
     * Created on the first color click and reused afterwards, so later clicks reshow the same
     * dialog.
     */
    private var colorPickDialog: ColorPickDialog? = null

    private val sizeList: MutableList<SizeBean> = mutableListOf<SizeBean>()// 尺寸列表


    /**
     * Default color drawn into iv_current_bg at startup, and sent to the photo picker if the user
     * never opens the dialog.
     */
    private var selectedColor: ColorBean = ColorBean("#DDE1E7", "灰白", true)

    /**
     * 尺寸点击事件处理
     */
    private fun onSizeItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // 1. 更新列表中选中状态
        sizeList.forEachIndexed { index, sizeBean ->
            sizeBean.isSelected = index == position // 只有点击的index为选中状态
        }

        // 2. 刷新列表
        this.adapter.notifyDataSetChanged()

        // 3. 显示当前尺寸
        setCurrentSizeText(sizeList[position].title+"("+sizeList[position].subtitle+")")
    }



    /**
     * Appends without clearing, so each call adds nine more entries to sizeList.
     */
    fun loadSizes() {
        sizeList.add(SizeBean(295, 413, "一寸","25*35mm", "295*413px", false))//一寸 295×413px
        sizeList.add(SizeBean(260, 378, "小一寸","22*32mm", "260*378px", true))//小一寸 260×378px
        sizeList.add(SizeBean(390, 567, "大一寸","33*48mm", "390*567px", false))//大一寸 390×567px
        sizeList.add(SizeBean(413, 579, "二寸","35*49mm", "413*579px", false))//二寸  413×579px
        sizeList.add(SizeBean(413, 531, "小二寸","33*48mm", "413*531px", false))//小二寸 413×531px
        sizeList.add(SizeBean(413, 626, "大二寸","35*53mm", "413*625px", false))
        sizeList.add(SizeBean(650, 992, "三寸","55*84mm", "650*992px", false))// 三寸  650×992px
        sizeList.add(SizeBean(898, 1205, "四寸","76*102mm", "898*1181px", false))
        sizeList.add(SizeBean(1051, 1500, "五寸","88*127mm", "1051*1500px", false))// 五寸  1051×1500px

    }


    override fun initViews() {
        val rlTop = requireView().findViewById<RelativeLayout>(R.id.rl_home_top)
        StatusBarHelper.setupTopBar(requireActivity(), rlTop)
        BannerHelper.showBanner(requireActivity(), requireView().findViewById<FrameLayout>(R.id.fl_container), 1)

        // Assigning flags overwrites every existing paint flag, leaving only the underline.
        requireView().findViewById<AppCompatTextView>(R.id.tv_ba).paint.flags = Paint.UNDERLINE_TEXT_FLAG
        requireView().findViewById<AppCompatTextView>(R.id.tv_ba).let {
            ViewUtils.bindClick(it, object : ViewUtils.OnClick {
                override fun onClick() {
                    ViewUtils.openWebPage(requireActivity(),"https://beian.miit.gov.cn/#/Integrated/recordQuery","备案",
                        1
                    )
                }
            })
        }

        // Must run before setNewInstance so the adapter receives a filled list.
        loadSizes()
        // -------- 1. 设置RecyclerView及相关适配器 ----------
        // 获取RecyclerView
        val rvSize = requireView().findViewById<RecyclerView>(R.id.ry_size)

        // 创建适配器并绑定数据
        rvSize.adapter = adapter
        // The click handler changes sizeList directly and then calls notifyDataSetChanged, which
        // relies on the adapter showing this same list object.
        adapter.setNewInstance(sizeList)
        // The position from the listener indexes sizeList directly, so the list and the adapter
        // rows must stay in the same order.
        adapter.setOnItemClickListener { adapter, view, position -> onSizeItemClick(adapter, view, position) }



        requireView().findViewById<TextView>(R.id.tv_start_take).let {
            ViewUtils.bindClick(it, object : ViewUtils.OnClick {
                override fun onClick() {
                    // Each Pair is passed as an Intent extra. If no item has isSelected set,
                    // firstOrNull returns null and the size extra is null.
                    requireActivity().startActivity<PhotoPickerActivity>(*arrayOf(Pair("colorBean", selectedColor),
                         Pair("size",sizeList.firstOrNull{ it.isSelected }))
                    )
                }
            })
        }
        requireView().findViewById<CircleColorView>(R.id.iv_current_bg).let {
            ViewUtils.bindClick(it, object : ViewUtils.OnClick {
                override fun onClick() {
                    if (colorPickDialog == null) {
                        colorPickDialog = ColorPickDialog(requireActivity())
                    }
                    // 确保Activity未销毁
                    if (!requireActivity().isFinishing && !requireActivity().isDestroyed) {
                        val dialog = colorPickDialog!!
                        dialog.show()
                        // The listener is set after show and replaced on every click, so only the
                        // latest callback updates selectedColor.
                        dialog.listener = (object : OnColorSelectedListener {
                            override fun onColorSelected(colorbean: ColorBean) {
                                selectedColor = colorbean
                                // Updates both the stored selection and the preview circle, so the
                                // next start click sends the new color.
                                requireView().findViewById<CircleColorView>(R.id.iv_current_bg).setCircleColor(colorbean.color.toString())
                            }
                        })
                    }
                }
            })
        }

        // Draws the default color before any dialog pick happens.
        requireView().findViewById<CircleColorView>(R.id.iv_current_bg).setCircleColor(selectedColor.color.toString())
    }
    override fun onResume() {
        // Adds nothing beyond the base class behavior.
        super.onResume()
    }

    /**
     * Left empty; this fragment loads all of its data in initViews.
     */
    override fun onDataReady() {
    }

    override fun getLayoutId(): Int {
        // The base class inflates this layout, and every findViewById call above looks up its ids.
        return R.layout.fragment_size_picker
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
