/*
 * Keeps one process-wide list of EpsPrinter objects, created when the class loads and reached
 * through getInstance. Callers fill the list with add and look printers up by position or by
 * printer ID.
 */
package jp.co.norlarel.mamedroid.fudemameapp.designselect;

import com.epson.isv.eprinterdriver.Common.EpsPrinter;

import java.util.ArrayList;

/**
 * PrinterRegistryクラス
 *
 */
public class PrinterRegistry {

	/**
	 * シングルトンインスタンス
	 */
	private static PrinterRegistry instance = new PrinterRegistry();

	/**
	 * インスタンスの取得
	 * @return
	 */
	public static PrinterRegistry getInstance() {
		return instance;
	}

	/**
	 * printer配列
	 */
	private ArrayList<EpsPrinter> printers = new ArrayList<EpsPrinter>();

	/**
	 * コンストラクタ
	 */
	private PrinterRegistry() {
	}

	/**
	 * クリア
	 */
	public void clear() {
		this.printers.clear();
	}

	/**
	 * サイズ取得
	 * @return
	 */
	public int size() {
		return this.printers.size();
	}

	/**
	 * printer追加
	 * @param printer
	 */
	public void add(final EpsPrinter printer) {
		this.printers.add(printer);
	}

	/**
	 * index取得
	 * @param printer
	 * @return
	 */
	public int indexOf(final EpsPrinter printer) {
		for (int index = 0; index < this.size(); ++index) {
			// Printers match when their getPrinterID values are equal, not when they are the same
			// object, so a separate object with the same ID is found; -1 means no match.
			if (this.get(index).getPrinterID().equals(printer.getPrinterID()))
				return index;
		}
		return -1;
	}

	/**
	 * printer取得
	 * @param index
	 * @return
	 */
	public EpsPrinter get(final int index) {
		// An index at or past the end returns null instead of throwing.
		if (this.printers.size() <= index)
			return null;
		return this.printers.get(index);
	}
}
