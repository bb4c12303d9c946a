/*
 * Holds one gallery image as a drawable resource id or a file path, plus the width and height for
 * its view. Setting either source clears the other and records the type.
 */
package cn.prilano.skyfire.bluestreak.gallery;

public class ImageInfo {

	private ImageShowType imageType;
	private int imageRes;
	private String imagePath;
	/**
	 * Used as the layout width and height of the image view, not for decoding.
	 */
	private int width;
	private int height;

	private enum ImageShowType {
		RESOURCE_IMAGE, FILE_IMAGE
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getImageRes() {
		return imageRes;
	}

	public void setImageRes(int imageRes) {
		this.imageRes = imageRes;
		this.imageType = ImageShowType.RESOURCE_IMAGE;
		this.imagePath = null;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
		this.imageType = ImageShowType.FILE_IMAGE;
		this.imageRes = 0;
	}

	public ImageShowType getImageType() {
		return imageType;
	}

	public void setImageType(ImageShowType imageType) {
		this.imageType = imageType;
	}

}
