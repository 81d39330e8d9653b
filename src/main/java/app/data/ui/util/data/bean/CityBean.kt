package app.data.ui.util.data.bean

import java.io.Serializable

/**
 * Social insurance contribution rates (percent, as typed), personal and unit share for each item.
 */
data class CityBean(
    val cityId: Int = 0,
    val cityName: String = "",
    val personalPension: String = "",
    val unitPension: String = "",
    val personalTreatment: String = "",
    val unitTreatment: String = "",
    val personalUnemployment: String = "",
    val unitUnemployment: String = "",
    val personalInjury: String = "",
    val unitInjury: String = "",
    val personalFertility: String = "",
    val unitFertility: String = "",
    val personalProvidentFund: String = "",
    val unitProvidentFund: String = ""
) : Serializable
