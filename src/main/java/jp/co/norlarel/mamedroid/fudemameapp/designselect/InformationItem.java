/*
 * Plain holder for one information entry; every field starts as an empty string rather than null.
 */
package jp.co.norlarel.mamedroid.fudemameapp.designselect;

/**
 * InformationItemクラス
 *
 */
public class InformationItem {
	/**
	 * url
	 */
	public String url;
	/**
	 * 日付時刻
	 */
	public String date;
	/**
	 * タイトル
	 */
	public String title;

	public InformationItem() {
		this.url = "";
		this.date = "";
		this.title = "";
	}
}
