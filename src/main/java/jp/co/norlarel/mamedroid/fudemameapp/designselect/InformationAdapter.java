/*
 * Binds a list of InformationItem entries to rows inflated from the item_information layout. Each
 * row shows the item's title and its date string, rewritten into a year-month-day form by
 * formatDate. New rows can only be created while the inflater obtained in the constructor is still
 * set; after releaseInflater clears it, getView can only refill views passed back for reuse.
 */
package jp.co.norlarel.mamedroid.fudemameapp.designselect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import jp.co.fudemame.fudeandroid.R;

/**
 * InformationAdapterクラス
 *
 */
public class InformationAdapter extends ArrayAdapter<InformationItem> {
	
	/**
	 * インフレータ
	 */
	private LayoutInflater inflater = null;

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param objects アイテムオブジェクト
	 */
	public InformationAdapter(Context context, List<InformationItem> objects) {
		// The -1 resource id is never used for inflation, because getView inflates its own layout
		// instead of using ArrayAdapter's default row view.
		super(context, -1, objects);
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Inflater 開放
	 */
	protected void releaseInflater()
	{
		// インフレータ開放
		this.inflater = null;
	}

	/**
	 * ガベージコレクト
	 */
	@Override
	protected void finalize() throws Throwable
	{
		try
		{
			super.finalize();
		}
		finally
		{
			// This runs after super.finalize even if that call throws, so the inflater reference
			// is dropped in every case.
			this.releaseInflater();
		}
	}

	/**
	 * ビュー取得
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 再利用のビューが無ければ新しく生成。
		if (null == convertView) {
			if( this.inflater != null )
			{
				convertView = this.inflater.inflate(R.layout.item_information, null);
			}
		}
		// 再利用のビューにも今の行を表示する。
		if (null != convertView) {
				// このリストの要素からオブジェクト取得。
				InformationItem item = getItem(position);

				TextView inforTitleTextView = (TextView) convertView.findViewById(R.id.textview_information_title);
				inforTitleTextView.setText(item.title);

				TextView inforDateTextView = (TextView) convertView.findViewById(R.id.textview_information_date);
				// The date text is empty whenever item.date does not match the input pattern,
				// because formatDate returns an empty string when parsing fails.
				inforDateTextView.setText(formatDate(item.date));
		}
		return convertView;
	}

	/**
	 * 日付フォーマット整形
	 * @param originalDate
	 * @return
	 */
	public String formatDate(String originalDate){

		String pattern0 = "yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'";
		String pattern1 = "yyyy年MM月dd日";

		// The 'T' and 'Z' in the pattern are quoted, so both are matched as literal characters and
		// the input has to end in Z.
		SimpleDateFormat sdf0 = new SimpleDateFormat( pattern0 );
		try {
			Date date = sdf0.parse( originalDate );
			SimpleDateFormat sdf1 = new SimpleDateFormat( pattern1 );
			return sdf1.format( date );
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return "";

	}
	
}
