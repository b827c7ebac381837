/*
 * Runs print jobs and status reporting for one networked printer, and turns the printer's
 * capability lists into sorted setting choices. printWithCallback claims a single job slot and
 * posts message 5 to a PrintHandler on the main looper. In that handler, messages 5, 6 and 7 start
 * a render thread, start a print thread, and then clean up and release the slot. registerListener
 * posts message 3, which starts a status query thread. Message 4 polls the engine every three
 * seconds. print() sends nothing; it only checks a job's settings against the printer's
 * capabilities. The jobActive flag, guarded by lock2, is the only state shared between callers and
 * the handler.
 */
package printer.discovery;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.print.render.CodeMapper;
import app.printer.net.PrinterCapabilities;
import app.printer.settings.CapabilitySettings;
import app.printer.settings.PrintSettingsValues;
import printer.engine.PrintEngine;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSCapabilityResponsePrint;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSBatteryInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSInkInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSPrintSettingsInfo;

/**
 * Unchecked casts are needed because the handler's weak references and the capability lists are
 * raw types, so each get() is cast at the point of use.
 */
@SuppressWarnings("unchecked")
public final class ClssPrinter extends PrinterDevice {
	/**
	 * Both notifyStatus and dispatchStatus map numeric codes to these values. Unknown is the
	 * result for any code they do not match.
	 */
	public enum PrinterStatus {
		Idle,
		Printing,
		Busy,
		PaperEmpty,
		PaperJammed,
		CoverOpened,
		GeneralError,
		Canceled,
		Unknown
	}

	/**
	 * Pending messages hold only weak references, so they do not keep the context, printer, engine
	 * or listener alive. Each case first removes queued copies of its own message code, so at most
	 * one of each is waiting at a time.
	 */
	static final class PrintHandler extends Handler {
		static final String TAG = PrintHandler.class.getSimpleName();

		final WeakReference contextRef;
		final WeakReference printerRef;
		final WeakReference engineRef;
		final WeakReference listenerRef;
		PrintJob job;

		public PrintHandler(Context context, Looper looper, ClssPrinter printer, PrintEngine engine, PrintJobListener listener) {
			super(looper);

			contextRef = new WeakReference<>(context);
			printerRef = new WeakReference<>(printer);
			engineRef = new WeakReference<>(engine);
			listenerRef = new WeakReference<>(listener);
		}

		@Override
		public final void handleMessage(Message msg) {
			// Message codes: 1 switches to polling, 2 stops all status messages, 3 starts a query
			// thread, 4 polls and reschedules itself, 5 prepares and renders, 6 prints, 7 finishes
			// the job.
			switch (msg.what) {
				case 1:
					removeMessages(1);
					// Turns a pending status request into the repeating poll, starting it at once
					// with the same listener.
					sendMessage(obtainMessage(4, (StatusListener)msg.obj));
					break;
				case 2:
					// Removing 3, 4 and 1 together ends the poll loop; no further status reaches
					// the listener until a new message is posted.
					removeMessages(3);
					removeMessages(4);
					removeMessages(1);
					break;
				case 3:
					removeMessages(3);
					StatusListener t3 = (StatusListener)msg.obj;
					new StatusQueryThread(this, t3).start();
					break;
				case 4:
					removeMessages(4);
					StatusListener t = (StatusListener)msg.obj;
					notifyStatus(t);
					// Reschedules itself every 3000 ms with the same listener. The
					// removeMessages(4) above keeps this to a single loop even if message 1
					// arrives again.
					sendMessageDelayed(obtainMessage(4, t), 3000L);
					break;
				case 5:
					{
						removeMessages(5);
						PrintJob pj = (PrintJob)msg.obj;
						// Progress starts at 0.05 and the listener is told before rendering
						// begins, so a UI can show the job as started.
						pj.progress = 0.05F;
						pj.state = PrintJob.JobState.Preparing;
						if (listenerRef.get() != null) {
							((PrintJobListener)listenerRef.get()).onJobUpdated(pj);
						}

						int sp = pj.getSetting(PrintJob.JobSetting.PaperSize);
						int sb = pj.getSetting(PrintJob.JobSetting.Borderless);
						Point pt = ((ClssPrinter)printerRef.get()).getPageSize(sp, sb);
						// Shrinks the page by one pixel in each dimension, then orders the values
						// so maxX is the longer side and maxY the shorter one, whatever the page
						// orientation. For example, 2480x3508 becomes 2479x3507, giving maxX 3507
						// and maxY 2479.
						pt = new Point(pt.x - 1, pt.y - 1);
						int maxX = pt.x;
						int maxY = pt.y;
						maxX = Math.max(maxX, maxY);
						maxY = Math.min(pt.x, pt.y);
						new RenderThread(this, pj, maxY, maxX).start();
					}
					break;
				case 6:
					{
						removeMessages(6);
						PrintJob pj = (PrintJob)msg.obj;
						// The session points at this printer while printing and is cleared again
						// in message 7.
						pj.session = (ClssPrinter)printerRef.get();
						pj.state = PrintJob.JobState.Printing;
						if (listenerRef.get() != null) {
							((PrintJobListener)listenerRef.get()).onJobUpdated(pj);
						}

						// Maps job settings to printer values with the same CodeMapper calls that
						// print() uses. The copy count is stored in the enabled field.
						PrintSettingsValues pv = new PrintSettingsValues();
						pv.paperSize = CodeMapper.codeToPrimary(pj.getSetting(PrintJob.JobSetting.PaperSize));
						pv.mediaType = CodeMapper.codeToSecondary(pj.getSetting(PrintJob.JobSetting.MediaType));
						pv.colorMode = CodeMapper.toMediaType(pj.getSetting(PrintJob.JobSetting.ColorMode));
						pv.borderless = CodeMapper.toPaperSource(pj.getSetting(PrintJob.JobSetting.Borderless));
						pv.duplex = CodeMapper.toOutputSlot(pj.getSetting(PrintJob.JobSetting.Duplex));
						pv.enabled = pj.getSetting(PrintJob.JobSetting.Copies);
						PrintJobListener jl = (PrintJobListener)listenerRef.get();
						PrinterCapabilities cp = ((ClssPrinter)printerRef.get()).device;
						new PrintThread(this, jl, pj, pv, cp).start();
					}
					break;
				case 7:
					{
						removeMessages(7);

						PrintJob pj = (PrintJob)msg.obj;
						// Progress is set to 1.0 before cleanup, whatever the job's outcome.
						pj.progress = 1.0F;
						// Deletes the output file and, for collated jobs, every source file.
						// Exceptions are swallowed so that a failed delete cannot stop the
						// listener update or the slot release below.
						try {
							if (pj.outputFile != null) {
								pj.outputFile.delete();
								pj.outputFile = null;
							}
							if (pj.collate) {
								for (File f : pj.files) {
									f.delete();
								}
							}
						} catch (Exception exception) {
						}
						pj.session = null;
						if (listenerRef.get() != null) {
							((PrintJobListener)listenerRef.get()).onJobUpdated(pj);
						}

						ClssPrinter p = ((ClssPrinter)printerRef.get());
						// Clearing jobActive under lock2 lets the next tryBeginJob succeed. Until
						// message 7 runs, every later printWithCallback returns false.
						synchronized (p.lock2) {
							p.jobActive = false;
						}
					}
					break;
				case 0:
				default:
					break;
			}
		}

		/**
		 * Reads the engine's status code, error code and message, with a null message sent as "".
		 * Status 1 or 3 means Idle, 2 Printing, 4 or 5 Canceled, and 6 or 7 an error refined by
		 * the error code. Nothing is sent if the listener is null or the engine has been
		 * collected.
		 */
		final void notifyStatus(StatusListener listener) {
			if (listener == null) {
				return;
			}
			PrintEngine engine = (PrintEngine)engineRef.get();
			if (engine == null) {
				return;
			}
			int status = engine.getStatusCode();
			int error = engine.getErrorCode();
			String message = engine.getMessage();
			if (message == null) {
				message = "";
			}
			switch (status) {
				case 1:
				case 3:
					listener.onStatus(new JobStatus(PrinterStatus.Idle, message));
					break;
				case 2:
					listener.onStatus(new JobStatus(PrinterStatus.Printing, message));
					break;
				case 4:
				case 5:
					listener.onStatus(new JobStatus(PrinterStatus.Canceled, message));
					break;
				case 6:
				case 7:
					switch (error) {
						case 1:
							listener.onStatus(new JobStatus(PrinterStatus.Busy, message));
							break;
						case 4:
							listener.onStatus(new JobStatus(PrinterStatus.CoverOpened, message));
							break;
						case 3:
							listener.onStatus(new JobStatus(PrinterStatus.PaperJammed, message));
							// After a jam is reported, the engine's jam state is reset, so the
							// next poll does not keep reporting the same jam.
							if (engineRef.get() != null) {
								((PrintEngine)engineRef.get()).resetJam();
							}
							break;
						case 2:
							listener.onStatus(new JobStatus(PrinterStatus.PaperEmpty, message));
							break;
						case 5:
						case 6:
						case 7:
						case 8:
							listener.onStatus(new JobStatus(PrinterStatus.GeneralError, message));
							break;
						default:
							listener.onStatus(new JobStatus(PrinterStatus.Unknown, message));
							break;
					}
					break;
				default:
					listener.onStatus(new JobStatus(PrinterStatus.Unknown, message));
					break;
			}
		}

		/**
		 * Status numbering differs from notifyStatus: here 3 is Canceled rather than Idle, and 4
		 * or 5 selects the error table using flags. A null info still reaches the listener as
		 * Unknown with an empty message.
		 */
		static void dispatchStatus(app.printer.net.PrinterStatus info, StatusListener listener) {
			if (listener == null) {
				return;
			}
			String message = "";
			if (info == null) {
				listener.onStatus(new JobStatus(PrinterStatus.Unknown, ""));
				return;
			}
			int status = info.statusCode;
			int error = info.flags;
			String supportCode = info.message;
			if (supportCode != null) {
				message = supportCode;
			}
			CLSSInkInfo[] inks = info.inkInfos;
			BatteryStatus battery = null;
			// An array whose first entry has order -1 is treated as having no ink data, so
			// inkStatuses stays null.
			if (inks != null && inks[0].order == -1) {
				inks = null;
			}
			InkStatus[] inkStatuses;
			if (inks != null) {
				// only the entries before the first one with order -1 are valid
				int count = 0;
				for (int i = 0; i < inks.length && inks[i].order != -1; i++) {
					count++;
				}
				// For entry orders 0, 1, -1, 2 the count is 2, so the entry after the first -1 is
				// dropped as well.
				inkStatuses = new InkStatus[count];
				for (int i = 0; i < count; i++) {
					inkStatuses[i] = new InkStatus(inks[i].model, inks[i].color, inks[i].inkstatus, inks[i].level, inks[i].order);
				}
			} else {
				inkStatuses = null;
			}
			new StringBuilder("status = ").append(status).append(", error = ").append(error).append(", support code = ")
					.append(message);
			// Battery stays null when the printer reports no battery info.
			CLSSBatteryInfo batteryInfo = info.batteryStatus;
			if (batteryInfo != null) {
				battery = new BatteryStatus(batteryInfo.status, batteryInfo.level);
			}
			switch (status) {
				case 1:
					listener.onStatus(new JobStatus(PrinterStatus.Idle, message, inkStatuses, battery));
					break;
				case 2:
					listener.onStatus(new JobStatus(PrinterStatus.Printing, message, inkStatuses, battery));
					break;
				case 3:
					listener.onStatus(new JobStatus(PrinterStatus.Canceled, message, inkStatuses, battery));
					break;
				case 4:
				case 5:
					switch (error) {
						case 1:
							listener.onStatus(new JobStatus(PrinterStatus.Busy, message, inkStatuses, battery));
							break;
						case 2:
							listener.onStatus(new JobStatus(PrinterStatus.PaperEmpty, message, inkStatuses, battery));
							break;
						case 3:
							listener.onStatus(new JobStatus(PrinterStatus.PaperJammed, message, inkStatuses, battery));
							break;
						case 4:
							listener.onStatus(new JobStatus(PrinterStatus.CoverOpened, message, inkStatuses, battery));
							break;
						case 5:
						case 6:
						case 7:
						case 8:
							listener.onStatus(new JobStatus(PrinterStatus.GeneralError, message, inkStatuses, battery));
							break;
						default:
							listener.onStatus(new JobStatus(PrinterStatus.Unknown, message, inkStatuses, battery));
							break;
					}
					break;
				default:
					listener.onStatus(new JobStatus(PrinterStatus.Unknown, message, inkStatuses, battery));
					break;
			}
		}
	}

	protected ClssPrinter(Context context, PrinterCapabilities printer) {
		super(context, printer);
	}

	/**
	 * Engine, listener and handler are replaced on every printWithCallback call.
	 */
	PrintEngine engine;
	PrintJobListener listener;
	PrintHandler handler = null;

	/**
	 * Guards jobActive, which tryBeginJob sets and handler message 7 clears; together they allow
	 * only one job at a time.
	 */
	private final Object lock2 = new Object();
	private boolean jobActive = false;
	/**
	 * Test-and-set under the lock, so exactly one of several concurrent callers gets true.
	 */
	private boolean tryBeginJob() {
		synchronized (lock2) {
			if (jobActive) {
				return false;
			}
			else {
				jobActive = true;
				return true;
			}
		}
	}

	@Override
	public final boolean printWithCallback(PrintJob pj, PrintJobListener callback) {
		// Rejects a disconnected printer, a null job, a job already active or cancelled, and a job
		// without a source.
		if (isConnected()
			&& pj != null
			&& !pj.isActive()
			&& !pj.cancelRequested
			&& pj.source != null) {
		}
		else {
			return false;
		}

		listener = callback;

		engine = new PrintEngine(context);
		// The handler runs on the main looper, so every handleMessage case runs on the main
		// thread.
		handler = new PrintHandler(context, Looper.getMainLooper(), this, engine, listener);

		// The slot is claimed only after the engine and handler fields have been replaced.
		if (!tryBeginJob()) {
			return false;
		}
		// Message 5 starts the prepare-and-render step; the rest of the job follows from the
		// handler.
		Message msg = handler.obtainMessage(5, pj);
		handler.sendMessage(msg);

		return true;
	}

	@Override
	public final Hashtable getCache() {
		if (device == null || !isConnected()) {
			return null;
		}

		if (device instanceof CapabilitySettings) {
		}
		else {
			return null;
		}

		Hashtable cache = new Hashtable();
		cache.put(PrintJob.JobSetting.ColorMode, getChoices((CapabilitySettings)device, PrintJob.JobSetting.ColorMode));
		cache.put(PrintJob.JobSetting.PaperSize, getChoices((CapabilitySettings)device, PrintJob.JobSetting.PaperSize));
		cache.put(PrintJob.JobSetting.MediaType, getChoices((CapabilitySettings)device, PrintJob.JobSetting.MediaType));
		cache.put(PrintJob.JobSetting.Borderless, getChoices((CapabilitySettings)device, PrintJob.JobSetting.Borderless));
		cache.put(PrintJob.JobSetting.Duplex, getChoices((CapabilitySettings)device, PrintJob.JobSetting.Duplex));

		return cache;
	}

	/**
	 * Each case reads one capability list, maps every entry through a CodeMapper method and sorts
	 * the codes in ascending order. A missing capability or an empty list gives an empty list, and
	 * a setting with no case, such as Copies, gives null.
	 */
	private static ArrayList getChoices(CapabilitySettings printer, PrintJob.JobSetting setting) {
		switch (setting) {
			case Duplex:
				{
					CLSSCapabilityResponsePrint info = printer.getCapPrint();
					List inputs = null;
					if (info != null) {
						inputs = CapabilitySettings.toIntList(info.availableDuplexSettings);
					}
					if (inputs == null || inputs.size() == 0) {
						return new ArrayList();
					}

					ArrayList<Integer> choices = new ArrayList<>(inputs.size());
					for (int i = 0; i < inputs.size(); i++) {
						choices.add(CodeMapper.toInputSlot((int)inputs.get(i)));
					}
					Collections.sort(choices);
					return choices;
				}
			case Borderless:
				{
					CLSSCapabilityResponsePrint info = printer.getCapPrint();
					List borders = null;
					if (info != null) {
						borders = CapabilitySettings.toIntList(info.availableBorderSettings);
					}
					if (borders == null) {
						return new ArrayList();
					}

					ArrayList<Integer> choices = new ArrayList<>(borders.size());
					for (int i = 0; i < borders.size(); i++) {
						choices.add(CodeMapper.toPaperType((int)borders.get(i)));
					}
					Collections.sort(choices);
					return choices;
				}
			case MediaType:
				{
					CLSSCapabilityResponsePrint info = printer.getCapPrint();
					List types = null;
					if (info != null) {
						types = CapabilitySettings.toIntList(info.availableMediaSettings);
					}
					if (types == null || types.size() == 0) {
						return new ArrayList();
					}

					ArrayList<Integer> choices = new ArrayList<>(types.size());
					for (int i = 0; i < types.size(); i++) {
						choices.add(CodeMapper.secondaryToCode((int)types.get(i)));
					}
					Collections.sort(choices);
					return choices;
				}
			case PaperSize:
				{
					CLSSCapabilityResponsePrint info = printer.getCapPrint();
					List sizes = null;
					if (info != null) {
						sizes = CapabilitySettings.toIntList(info.availableSizeSettings);
					}
					if (sizes == null || sizes.size() == 0) {
						return new ArrayList();
					}

					ArrayList<Integer> choices = new ArrayList<>(sizes.size());
					for (int i = 0; i < sizes.size(); i++) {
						choices.add(CodeMapper.primaryToCode((int)sizes.get(i)));
					}
					Collections.sort(choices);
					return choices;
				}
			case ColorMode:
				{
					CLSSCapabilityResponsePrint info = printer.getCapPrint();
					List modes = null;
					if (info != null) {
						modes = CapabilitySettings.toIntList(info.availableColorSettings);
					}
					if (modes == null || modes.size() == 0) {
						return new ArrayList();
					}

					ArrayList<Integer> choices = new ArrayList<>(modes.size());
					for (int i = 0; i < modes.size(); i++) {
						choices.add(CodeMapper.toQuality((int)modes.get(i)));
					}
					Collections.sort(choices);
					return choices;
				}
			default:
				return null;
		}
	}

	@Override
	public final boolean registerListener(StatusListener listener) {
		if (listener == null) {
			return false;
		}

		PrintHandler handler = new PrintHandler(context, Looper.getMainLooper(), this, null, null);
		Message msg = handler.obtainMessage(3, listener);
		handler.sendMessage(msg);

		return true;
	}

	@Override
	public final boolean print(PrintJob job) {
		if (job == null) {
			return false;
		}

		if (!isConnected()) {
			return false;
		}

		if (device instanceof CapabilitySettings) {
		}
		else {
			return false;
		}

		PrintSettingsValues pv = new PrintSettingsValues();
		pv.paperSize = CodeMapper.codeToPrimary(job.getSetting(PrintJob.JobSetting.PaperSize));
		pv.mediaType = CodeMapper.codeToSecondary(job.getSetting(PrintJob.JobSetting.MediaType));
		pv.colorMode = CodeMapper.toMediaType(job.getSetting(PrintJob.JobSetting.ColorMode));
		pv.borderless = CodeMapper.toPaperSource(job.getSetting(PrintJob.JobSetting.Borderless));
		pv.duplex = CodeMapper.toOutputSlot(job.getSetting(PrintJob.JobSetting.Duplex));
		pv.enabled = job.getSetting(PrintJob.JobSetting.Copies);

		CapabilitySettings settings = (CapabilitySettings)device;
		if (pv.enabled <= 0) {
			return false;
		}

		CLSSCapabilityResponsePrint cap = settings.getCapPrint();
		if (cap == null) {
			return false;
		}

		CLSSPrintSettingsInfo info = new CLSSPrintSettingsInfo();
		// Arguments are positional and must follow the parameter order of set. The positions not
		// taken from pv get fixed constants instead of job values.
		info.set(
				pv.paperSize,
				pv.mediaType,
				pv.borderless,
				pv.colorMode,
				pv.duplex,
				pv.quality,
				pv.inputBin,
				pv.paperGap,
				pv.loadMediaType,
				pv.multiTrayType,
				pv.multiTrayPos,
				0xFFFF,
				0xFFFF,
				0xFFFF,
				pv.auxSetting,
				0xFFFF,
				Integer.MAX_VALUE,
				Integer.MAX_VALUE,
				0xFFFFFFFFL,
				0xFFFFFFFFL,
				0xFFFF,
				0xFFFF,
				0xFFFF,
				0xFFFF,
				0xFFFF,
				0xFFFF,
				0xFFFFFFFFL,
				0xFFFFFFFFL,
				pv.imageCorrection,
				pv.sharpness,
				pv.fitToPaper,
				pv.borderExtension);

		// The result depends on the capability object and its XML, checked against the assembled
		// settings.
		return cap.isPrintableSettings(info, 1, settings.capPrintXml);
	}
}
