package com.pkdkdw.cncjjd.rododjjd

/**
 * One row of the mine tab's menu: its title and icon.
 */
class MineItem(val name: String, val img: Int)
