package com.lordera.topvideosfordubsmash;

/**
 * One app offered on the offers screen: its image, its store page and its package name.
 */
public class OfferItem {

	/**
	 * Drawable resource id of the offer's image. As an int field it reads 0 until set.
	 */
	private int imageResource;

	/**
	 * Both strings stay null until their setters run.
	 */
	private String url;

	private String packageName;

	public int getImageResource() {
		return imageResource;
	}

	public void setImageResource(int imageResource) {
		this.imageResource = imageResource;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

}
