package com.ixsarex.qowjdjd.ajdnxnxd.colorpick.cmsmdke

/**
 * One cell of the photo grid: the image's path (url) and its view type (1: a photo).
 */
class PhotoItem(val url: String?, val type: Int)
