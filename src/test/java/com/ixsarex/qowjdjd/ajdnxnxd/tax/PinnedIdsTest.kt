package com.ixsarex.qowjdjd.ajdnxnxd.tax

import com.lxzj.photo.eczjzsc.R
import org.junit.Assert.assertEquals
import org.junit.Test

class PinnedIdsTest {
    @Test
    fun numericIdsInTheCodeNameTheirResources() {
        assertEquals(2131427356, R.layout.activity_add_bill)
        assertEquals(2131427372, R.layout.activity_income_tax)
        assertEquals(2131427374, R.layout.activity_annual_bonus)
        assertEquals(2131427375, R.layout.activity_lottery_income)
        assertEquals(2131427382, R.layout.activity_social_insurance)
        assertEquals(2131427385, R.layout.activity_tax_awards)
        assertEquals(2131427421, R.layout.fragment_month_bill)
        assertEquals(2131427422, R.layout.fragment_size_picker)
        assertEquals(2131034195, R.color.picker_divider)
        assertEquals(2131034159, R.color.picker_text)
        assertEquals(2131034186, R.color.swipe_delete_bg)
    }
}
