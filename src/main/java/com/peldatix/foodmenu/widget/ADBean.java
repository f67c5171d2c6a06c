/*
 * Holds one carousel slide's data: TuTu shows adName as the caption and downloads imgUrl, after
 * passing it through HttpPostconn.toServer, as the picture.
 */
package com.peldatix.foodmenu.widget;

/**
 * 轮播图片的数据
 */
public class ADBean {

	private String id;
	private String adName;
	private String imgUrl;

	public void setId(String id) {
		this.id = id;
	}

	public String getAdName() {
		return adName;
	}

	public void setAdName(String adName) {
		this.adName = adName;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
