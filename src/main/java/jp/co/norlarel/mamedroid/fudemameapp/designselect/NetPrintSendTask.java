/*
 * Renders images for a list of contacts on a background thread and saves them as PNG files for a
 * net-print job. The caller sets contacts, paper, job, category, copies and sender template
 * through the setters, then executes the task. For each contact, renderAll builds an EnvelopeView,
 * loads recipient data with applyPrintData and sender data with applyTemplateData, and renderPage
 * draws the images and writes the files. Progress, cancellation and the final path reach the
 * SendTaskListener through AsyncTask's UI-thread callbacks. The renderer field is shared state:
 * each loop iteration creates it and closeRenderer releases it.
 */
package jp.co.norlarel.mamedroid.fudemameapp.designselect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;

import java.io.FileOutputStream;
import java.util.ArrayList;

import jp.co.norlarel.collection.AssetFileExtractor;
import jp.co.norlarel.collection.Offset;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.AppContacts;
import jp.co.norlarel.mamedroid.fudemameapp.atena.view.EnvelopeLayoutView;
import jp.co.norlarel.mamedroid.fudemameapp.draw.DisplayItem;
import jp.co.norlarel.mamedroid.fudemameapp.util.EditorUtils;
import jp.co.norlarel.mamedroid.fudemameapp.detail.GameEntry;
import jp.co.norlarel.mamedroid.fudemameapp.export.AddressRepository;
import jp.co.norlarel.mamedroid.fudemameapp.model.AddressField;

class NetPrintSendTask extends AsyncTask<String, String, String>
{
	private Context context = null;
	private ArrayList<AppContacts> contacts = null;
	private GameEntry printData = null;
	private GameEntry templateData = null;
	/**
	 * paperId and categoryId are compared with equals against fixed identifiers in renderAll,
	 * buildFileName and renderPage, so neither may be null when the task runs.
	 */
	private String paperId = "";
	private String jobId = "";
	private String categoryId = "";
	private int copies = 0;

	private SendTaskListener listener = null;
	/**
	 * Holds the renderer for the contact being drawn; renderAll replaces it once per contact and
	 * closeRenderer releases it.
	 */
	private EnvelopeView renderer = null;

	public NetPrintSendTask(Context context, SendTaskListener listener)
	{
		this.listener = listener;
		this.context = context;
	}

	/**
	 * All callbacks arrive on the UI thread, because they are called from AsyncTask's
	 * onPreExecute, onProgressUpdate, onCancelled and onPostExecute.
	 */
	public interface SendTaskListener
	{
		public void onStart();
		/**
		 * renderAll reports page counters with an empty resultPath, while renderPage reports saved
		 * files with an empty pageNo and totalPage, so a receiver tells the two apart by which
		 * values are empty.
		 */
		public void onProgress(String pageNo, String totalPage, String resultPath);
		public void onCancelled();
		public void onResult(String resultPath);
	}

	/**
	 * Drops the listener, context, contacts, print data and renderer; templateData and the string
	 * and count settings keep their values.
	 */
	protected void reset()
	{
		this.listener = null;
		this.context = null;
		this.contacts = null;
		this.printData = null;
		this.closeRenderer();
	}

	protected void closeRenderer()
	{
		// Calling this again does nothing, because the field is null after the first release.
		if( this.renderer != null )
		{
			this.renderer.release();
			this.renderer = null;
		}
	}

	@Override
	protected void finalize() throws Throwable
	{
		try
		{
			super.finalize();
		}
		finally
		{
			this.reset();
		}
	}

	@Override
	protected void onCancelled()
	{
		super.onCancelled();

		if( this.listener != null )
		{
			this.listener.onCancelled();
		}
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();

		if( this.listener != null )
		{
			this.listener.onStart();
		}
	}

	@Override
	protected void onProgressUpdate(String... values)
	{
		super.onProgressUpdate(values);

		// Only calls that carry all three values are forwarded; every publishProgress call in this
		// class passes three.
		if( this.listener != null &&
			values.length >= 3 )
		{
			this.listener.onProgress(values[0], values[1], values[2]);
		}
	}

	@Override
	protected String doInBackground(String... params)
	{
		// The execute parameters are ignored because every input comes from the setters, and
		// contacts has to be set first since renderAll reads its size.
		return this.renderAll();
	}

	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);

		// 画像生成終了
		this.closeRenderer();

		if( this.listener != null )
		{
			this.listener.onResult(result);
		}
	}



	public void setCategoryId(String categoryId) { this.categoryId = categoryId; }
	public void setCopies(int copies) { this.copies = copies; }
	public void setContacts(ArrayList<AppContacts> contacts) { this.contacts = contacts; }
	public void setPaperId(String paperId) { this.paperId = paperId; }
	public void setJobId(String jobId) { this.jobId = jobId; }
	public void setTemplateData(GameEntry templateData) { this.templateData = templateData; }

	/**
	 * 全ての連絡先の画像生成
	 * @return 最初に生成された画像のパス
	 */
	public String renderAll()
	{
		// Only the first non-empty path from renderPage is kept, so results for later contacts
		// reach the listener only through progress updates.
		String resultAllPath = "";

		for( int index = 0; index < contacts.size(); ++index )
		{
			// 未使用Bitmapのガベージコレクションを実行する
			System.gc();

			// 進捗通知
			publishProgress( String.valueOf(1+index), String.valueOf(contacts.size()), "");

			this.printData = AddressRepository.getEntry(contacts.get(index));

			Rect sizeRect0 = new Rect(0, 0, 1000, 1480);
			Rect sizeRect = new Rect(0, 0, 1000, 1480);
			// A new renderer is built for every contact, so nothing set for one contact carries
			// over into the next.
			this.renderer = new EnvelopeView(this.context, sizeRect0, sizeRect, 1.0f, true);

			// データをロードする
			{
				try {

					EnvelopeView env = (EnvelopeView)renderer;

					// All four fonts are obtained from the assets through AssetFileExtractor again
					// for every contact, before any text is placed.
					AssetFileExtractor assetFileExtractor = new AssetFileExtractor(this.context);
					// 印刷用フォントの展開
					env.fontNameA = assetFileExtractor.unzipAssetToFiles("CRCCGRYM4.zip", "CRCCGRYM4.ttf");
					env.fontNameB = assetFileExtractor.unzipAssetToFiles("jkai00m4.zip", "jkai00m4.ttf");
					env.fontNameC = assetFileExtractor.unzipAssetToFiles("jftp00e4.zip", "jftp00e4.ttf");
					env.ocrFontName = assetFileExtractor.copyAssetToDataDir("Ocr-b.ttf");

					// format is only ever 2 for ordinary hagaki paper, otherwise 0. With 0:
					// enabled (nenga paper) is true and the type is "nenga_hagaki". With 2: enabled is
					// false and the type is "futsuhagaki". Both pass true for the font direction.
					int format = 0;
					if (this.paperId.equals("NETPRINT_PAPER_ID_HAGAKI"))
					{
						format = 2;
					}

					env.enabled = (format == 0) || (format == 1);
					// resetItems receives the copies count from setCopies, which is zero if the
					// setter was never called.
					env.resetItems(this.copies);
					{
						String integer1FileName = ((format == 0) || (format == 1)) ?
								"nenga_hagaki" :
								"futsuhagaki";
						env.setMapText(integer1FileName);
					}

					env.setFontDirection(((format == 0) || (format == 2)));
				}
				catch( ClassCastException ex )
				{
					// 読み込みに失敗しても続行する
				}
			}

			// Recipient data is applied before sender data, and both write into the renderer built
			// above, so they have to run after it exists.
			this.applyPrintData();
			this.applyTemplateData();

			// 印刷用の描画モードに設定
			this.renderer.setItemsSelectable(false);

			// 画像作成実行
			String resultPath = this.renderPage(index);
			if (resultAllPath.isEmpty())
			{
				resultAllPath = resultPath;
			}

			// 画像生成終了
			this.closeRenderer();
		}

		return resultAllPath;
	}

	/**
	 * Copies one contact's entry from printData into the renderer's recipient fields. Every field
	 * is cleared first so no value from an earlier entry remains, and a null or empty source
	 * string leaves its field null.
	 */
	public void applyPrintData()
	{
		// データをロードする
		{
			EnvelopeView env = this.renderer;

			// 受取人情報
			env.dName = null;
			env.dRecipients.clear();

			env.dZip = null;
			env.dAddr1 = null;
			env.dCorp = null;
			env.dBusho = null;
			env.dBusho2 = null;
			env.dYaku = null;
			env.dKeis = null;

			//---氏名---
			String str = this.printData.getUrl();
			if( str != null && str.isEmpty() == false )
			{
				env.dName = str;
			}

			//--- カスタム項目 ---
			env.dRecipients.clear();
			{
				int count = this.printData.getItemCount();
				for( int index = 0; index < count; ++index )
				{
					AddressField afield = this.printData.getItem(index);
					// Null fields are skipped, but a field with empty text is still added as a
					// line.
					if( afield != null )
					{
						// カスタム項目追加
						env.addTextLine(afield.getText(), afield.getSubText(), false );
					}
				}
			}

			//---郵便番号---
			str = this.printData.getThumbnail();
			if( str != null && str.isEmpty() == false )
			{
				// 対象の文字だけを最大7文字まで取り出す
				int length = str.length();
				// Characters that DisplayItem.isDigit rejects are dropped, and collection stops
				// after seven. Unused slots keep the char value 0, which trim strips, so three
				// accepted characters give a three-character string.
				char[] temp = new char[7];
				{
					int argIndex = 0;
					for( int index = 0; index < length; ++index )
					{
						if( argIndex >= temp.length )
							break;
						char character = str.charAt(index);
						if( DisplayItem.isDigit(character) )
						{
							temp[argIndex] = character;
							++argIndex;
						}
					}
				}
				String tmp = new String( temp ).trim();
				env.dZip =  tmp; // 格納
			}
			{
				//---住所---
				str = this.printData.getIcon();
				if( str != null && str.isEmpty() == false )
				{
					env.dAddr1 = str;
				}
			}
			{
				//---会社名---
				str = this.printData.getNote();
				if( str != null && str.isEmpty() == false )
				{
					env.dCorp = str;
				}
			}
			{
				//--- 部署 ---
				str = this.printData.getLink();
				if( str != null && str.isEmpty() == false )
				{
					env.dBusho = str;
				}
			}
			{
				//--- 役職 ---
				str = this.printData.getMemo();
				if( str != null && str.isEmpty() == false )
				{
					env.dBusho2 = str;
				}
			}
			{
				//--- 肩書 ---
				str = this.printData.getSummary();
				if( str != null && str.isEmpty() == false )
				{
					env.dYaku = str;
				}
			}
			{
				// 敬称
				str = this.printData.getDescription();
				if( str != null && str.isEmpty() == false )
				{
					env.dKeis = str;
				}
			}

			//--- 敬称が設定されていないときには補う ---
			{
				// Worked cases: with no honorific, no name, a company set and dYaku empty, the
				// result is 御中; the same case with dYaku set gives 様. When a name is present, or
				// when nothing else fills the honorific, the fallback is 様.
				boolean bIsSama = (env.dKeis == null) || (env.dKeis.isEmpty());
				boolean bIsCorp = (env.dCorp != null && env.dCorp.isEmpty() == false);
				boolean bIsSect = (env.dBusho != null && env.dBusho.isEmpty() == false);
				boolean bIsOccu = (env.dYaku != null && env.dYaku.isEmpty() == false);
				if( bIsSama )
				{
					// 氏名が設定されていない時
					if( env.dName == null ||
						env.dName.isEmpty() )
					{
						if( bIsOccu ) { env.dKeis = "様"; }
						else
						if( bIsCorp || bIsSect ) { env.dKeis = "御中"; }
					}

					// 敬称も設定されていない時
					bIsSama = (env.dKeis == null) || (env.dKeis.isEmpty());
					if( bIsSama )
					{
						env.dKeis = "様";
					}
				}
			}

			// 再描画要求
			this.renderer.changed = true;
		}
	}
	/**
	 * Fills the renderer's sender fields from templateData after clearing them. With no template
	 * the sender side stays empty, and the sender address is stored in dExtra rather than in an
	 * s-prefixed field.
	 */
	public void applyTemplateData()
	{
		// データをロードする
		{
			EnvelopeView env = this.renderer;

			// 差出人情報
			env.sZip = null;
			env.dExtra = null;
			env.sName = null;
			env.sCorp = null;
			env.sBusho = null;
			env.sBusho2 = null;
			env.sYaku = null;
			env.sRecipients.clear();

			if( this.templateData != null )
			{
				//---差出人郵便番号---
				{
					String str = this.templateData.getThumbnail();
					if( str != null && str.isEmpty() == false )
					{
						// 対象の文字だけを最大7文字まで取り出す
						int length = str.length();
						// This is the same digit extraction as for the recipient postal code,
						// capped at seven characters.
						char[] temp = new char[7];
						{

							int argIndex = 0;
							for( int index = 0; index < length; ++index )
							{
								if( argIndex >= temp.length )
									break;
								char character = str.charAt(index);
								if( DisplayItem.isDigit(character) )
								{
									temp[argIndex] = character;
									++argIndex;
								}
							}
						}
						String tmp = new String( temp ).trim();
						env.sZip =  tmp; // 格納
					}
				}
				{
					//---差出人住所---
					String str = this.templateData.getIcon();
					if( str != null && str.isEmpty() == false )
					{
						env.dExtra = str;
					}
				}
				//---差出人名前---
				String str = this.templateData.getUrl();
				if( str != null && str.isEmpty() == false )
				{
					env.sName = str;
				}

				//--- 差出人カスタム項目 ---
				{
					int count = this.templateData.getItemCount();
					for( int index = 0; index < count; ++index )
					{
						AddressField afield = this.templateData.getItem(index);
						// Only fields with non-empty text become sender lines, and each is added
						// with no sub text.
						String aname = afield.getText();
						if( aname != null && aname.isEmpty() == false )
						{
							// カスタム項目追加
							env.addTextLine( aname, null, true );
						}
					}
				}

				//--- 会社名 ---
				str = this.templateData.getNote();
				if( str != null && str.isEmpty() == false )
				{
					env.sCorp = str;
				}

				//--- 部署 ---
				str = this.templateData.getLink();
				if( str != null && str.isEmpty() == false )
				{
					env.sBusho = str;
				}

				//--- 役職 ---
				str = this.templateData.getMemo();
				if( str != null && str.isEmpty() == false )
				{
					env.sBusho2 = str;
				}

				//--- 肩書 ---
				str = this.templateData.getSummary();
				if( str != null && str.isEmpty() == false )
				{
					env.sYaku = str;
				}
			}
		}
	}

	/**
	 * Example: jobId AB and page 0 give IMG2AB00001 in the NETPRINT_CATEGORY_ID_ATENA category and
	 * IMG2AB00002 in any other, the number being page plus the offset, padded to five digits.
	 */
	public String buildFileName(int page)
	{
		String strFld = "";

		strFld += "IMG";
		strFld += "2";

		// ネットプリントジョブ
		strFld += this.jobId;

		// 番号（宛名カテゴリ以外は一つ大きい数を使う）
		{
			int numberOffset = 1;
			if (!this.categoryId.equals("NETPRINT_CATEGORY_ID_ATENA"))
			{
				numberOffset = 2;
			}
			strFld += String.format("%05d", page + numberOffset);
		}

		return strFld;
	}

	/**
	 * Draws the renderer once and writes several PNG files into the atena directory: a full-size
	 * copy on white, then reduced copies over the drawn background. It returns the path chosen as
	 * the result, or an empty string when the directory is missing or that file was not written.
	 */
	public String renderPage(int page)
	{
		String strResult = "";
		String filePath = EditorUtils.getAtenaDir(context);
		String strFileNameFixed = buildFileName(page);

		// 通常ハガキは3ページ、それ以外は6ページ
		int pageCount = this.paperId.equals("NETPRINT_PAPER_ID_HAGAKI") ? 3 : 6;

		// 出力ディレクトリが存在するか
		if( EditorUtils.fileExists(filePath) )
		{
			final int PREVIEW_BITMPA_WIDTH = 1181;
			final int PREVIEW_BITMPA_HEIGHT = 1748;
			final boolean DRAW_BORDER_PAPERLINE = true;

			Bitmap imaBack = null;
			Bitmap imaBitmap = Bitmap.createBitmap(PREVIEW_BITMPA_WIDTH, PREVIEW_BITMPA_HEIGHT, Bitmap.Config.ARGB_8888);
			if(imaBitmap != null)
			{
				Canvas canvas = new Canvas(imaBitmap);
				// 描画実行
				this.renderer.drawContents(canvas, 300, false, 0, 0, 0, 0, false);

				// The contents are drawn onto a transparent bitmap first, so the same layer can be
				// placed over both the white backing and the paper background.
				imaBack = Bitmap.createBitmap(PREVIEW_BITMPA_WIDTH, PREVIEW_BITMPA_HEIGHT, Bitmap.Config.ARGB_8888);
				if(imaBack != null)
				{
					// 背景色で消去
					Canvas backCanvas = new Canvas(imaBack);
					backCanvas.drawColor(Color.WHITE);

					// 宛先コピー貼り付け
					backCanvas.drawBitmap(imaBitmap, 0, 0, new Paint());
					// 保存処理の実行
					{
						Offset of = new Offset(0, 0);
						of.dx = PREVIEW_BITMPA_WIDTH;
						of.dy = PREVIEW_BITMPA_HEIGHT;

						// 宛名画像保存
						String strFile = strFileNameFixed;
						// Example: with the prefix IMG2AB00001, the full-size image is saved as
						// IMG2AB00001100.png on NETPRINT_PAPER_ID_HAGAKI paper and as
						// IMG2AB00001110.png on any other paper.
						String tfile = pageCount > 3 ? "11" : "10";
						strFile += tfile + "0";
						strFile += ".png";

						publishProgress( "", "", saveBitmap(imaBack, filePath, strFile));
					}
					imaBack.recycle();
				}

				Bitmap back = Bitmap.createBitmap(PREVIEW_BITMPA_WIDTH, PREVIEW_BITMPA_HEIGHT, Bitmap.Config.RGB_565);
				if(back != null)
				{
					Canvas backCanvas = new Canvas(back);

					// 背景描画
					this.renderer.drawBackground(backCanvas, 300, true, 0, 0, 0, 0, DRAW_BORDER_PAPERLINE);

					// 宛先コピー貼り付け
					backCanvas.drawBitmap(imaBitmap, 0, 0, new Paint());

					// 保存処理の実行
					{
						Offset of = new Offset(0, 0);
						String tpage = "";
						String tfile = "";

						// With 3 pages, indices 1 and 2 produce files ending in 102 and 101. With
						// 6 pages, indices 1 and 2 produce 112 and 111, and indices 4 and 5
						// produce 122 and 121. Indices 0 and 3 are always skipped.
						for( int index = 0; index < pageCount; ++index )
						{
							boolean bBreak = false;
							Bitmap sourBitmap = back;
							Bitmap destBitmap = null;
							switch(index)
							{
							case 0:
							case 3:
								// このページは出力しない
								bBreak = true;
								break;
							case 1:
								of.dx = 270;
								of.dy = 399;
								tfile = pageCount > 3 ? "11" : "10";
								tpage = "2";
								break;
							case 2:
								of.dx = 135;
								of.dy = 199;
								tpage = "1";
								tfile = pageCount > 3 ? "11" : "10";
								break;
							case 4:
								of.dx = 270;
								of.dy = 399;
								tfile = "12";
								tpage = "2";
								break;
							case 5:
								of.dx = 135;
								of.dy = 199;
								tfile = "12";
								tpage = "1";
								break;
							}

							if( bBreak ) continue;

							if (index == 1 || index == 2)
							{
								// 余白をつけて縮小する
								destBitmap = Bitmap.createBitmap(of.dx, of.dy, Bitmap.Config.RGB_565);
								if (destBitmap != null)
								{
									// Example for index 1: a source width of 1181 gives scale
									// 1.181 and a 59 px margin, and a destination width of 270
									// gives scale 0.27 and a 13 px margin, so source 59,59 to
									// 1122,1689 is drawn into 13,13 to 257,386. For index 2, width
									// 135 gives a 6 px margin and a target of 6,6 to 129,193.
									float scaleSource = (float)(sourBitmap.getWidth() / 1000.0f);
									float scaleDest = (float)(of.dx / 1000.0f);
									int leftGapSource = (int)(50.0f * scaleSource);
									int leftGapDest = (int)(50.0f * scaleDest);

									// 背景色で消去
									Canvas destCanvas = new Canvas(destBitmap);
									destCanvas.drawColor(Color.WHITE);

									// 最終位置へ転送する
									Rect rc0 = new Rect(leftGapSource,leftGapSource,sourBitmap.getWidth()-leftGapSource, sourBitmap.getHeight()-leftGapSource);
									Rect rc1 = new Rect(leftGapDest,leftGapDest,of.dx-leftGapDest,of.dy-leftGapDest);
									Paint paint = new Paint();
									paint.setAntiAlias(true);
									paint.setFilterBitmap(true);
									destCanvas.drawBitmap(sourBitmap, rc0, rc1,new Paint());
								}
							} else {
								// Bitmapをリサイズする
								destBitmap = Bitmap.createScaledBitmap(sourBitmap, of.dx, of.dy, true);
							}

							String strDestPath = "";
							if( destBitmap != null )
							{
								String strFile = strFileNameFixed;
								strFile += tfile + tpage;
								strFile += ".png";

								//添付ファイルを保存
								strDestPath = saveBitmap(destBitmap, filePath, strFile);

								// 開放する
								destBitmap.recycle();
								destBitmap = null;
							}

							// 結果として返す画像
							boolean bNenga = this.paperId.equals("NETPRINT_PAPER_ID_NENGA_PHOTO") ?
									index == 4 : index == 1;
							if( bNenga )
							{
								strResult = strDestPath;
							}

							// パスを設定する
							publishProgress( "", "", strDestPath);
						}
						// The background is recycled only after the loop, because every pass reads
						// from it.
						back.recycle();
					}
				}

				// 開放する
				imaBitmap.recycle();
				imaBitmap = null;
			}
		}

		return strResult;
	}

	/**
	 * Writes source as a PNG at quality 100 to dir plus generate, replacing any existing file. The
	 * name is appended to dir with no separator added, so the path depends on dir's own trailing
	 * separator. Any exception gives an empty path.
	 */
	public String saveBitmap( Bitmap source, String dir, String generate )
	{
		String filePath = "";
		// 出力ディレクトリが存在するか
		if( EditorUtils.fileExists(dir) )
		{
			try{
				final int QUALITY = 100;

				filePath = dir + generate;

				FileOutputStream fos;
				// 非追記モードでファイルを開く
				fos = new FileOutputStream( filePath, false );
				// 本体データを書き込む
				source.compress(Bitmap.CompressFormat.PNG, QUALITY, fos);
				// ファイルを閉じる
				fos.close();
			} catch (Exception e) {
				filePath = "";
			}
		}
		return filePath;
	}
}
