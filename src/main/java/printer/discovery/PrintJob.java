/*
 * Holds one print request that the caller and the print thread share: the settings map, the source
 * and rendered files, and volatile progress fields that the thread updates and the UI reads.
 * Settings start unset (65535) except for one copy, and applySettings can fill them from a
 * connected printer's defaults. cancel sets a flag the thread checks before starting, and stops an
 * engine already running.
 */
package printer.discovery;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import app.print.render.CodeMapper;
import app.printer.settings.CapabilitySettings;
import app.printer.settings.PrintSettingsValues;
import printer.engine.PrintEngine;

/**
 * One print request: the settings in job codes (65535 = not offered), the source file and how to
 * render it, and the progress and outcome once it runs.
 */
public final class PrintJob {
	public enum JobSetting {
		PaperSize,
		MediaType,
		Borderless,
		ColorMode,
		Duplex,
		Copies
	}

	public enum JobState {
		Idle,
		Preparing,
		Printing,
		Succeeded,
		Canceled,
		Failed,
		Failed_Connection,
		Failed_InvalidConfig,
		Failed_Rendering,
		Failed_PaperJam
	}

	/**
	 * Read and written only through the synchronized getSetting and putSetting, so callers on
	 * different threads see whole updates.
	 */
	private final EnumMap<JobSetting, Integer> settings = new EnumMap<>(JobSetting.class);

	volatile float progress = 0.0F;
	volatile JobState state = JobState.Idle;
	volatile ClssPrinter session = null;
	/** The file handed to the printer when it is not the source itself. */
	File outputFile = null;
	/** True when the files were rendered for this job and are deleted with it. */
	boolean collate = false;
	final List<File> files = new ArrayList<>();
	volatile boolean cancelRequested = false;
	File source = null;
	int orientation = 1;
	int scaling = 1;
	volatile int currentPage = 0;
	volatile boolean finished = false;
	volatile PrintEngine engine = null;

	/**
	 * Every setting starts at 65535, then Copies is overwritten with 1, so a new job prints a
	 * single copy.
	 */
	public PrintJob() {
		for (JobSetting setting : JobSetting.values()) {
			settings.put(setting, 65535);
		}
		settings.put(JobSetting.Copies, 1);
	}

	public synchronized int getSetting(JobSetting setting) {
		// Never null, because the constructor puts every enum key, so unboxing cannot fail.
		return settings.get(setting);
	}

	public synchronized void putSetting(JobSetting setting, int value) {
		settings.put(setting, value);
	}

	/**
	 * Takes the printer's primary default settings, in job codes; a printer that is not connected
	 * leaves the settings as they are.
	 */
	public void applySettings(Context context, PrinterDevice printer) {
		// Without a device that carries capability settings, the job keeps its current codes.
		if (printer == null || !(printer.device instanceof CapabilitySettings)) {
			return;
		}
		PrintSettingsValues values = ((CapabilitySettings) printer.device).primarySettings;
		putSetting(JobSetting.PaperSize, CodeMapper.primaryToCode(values.paperSize));
		putSetting(JobSetting.MediaType, CodeMapper.secondaryToCode(values.mediaType));
		putSetting(JobSetting.Borderless, CodeMapper.toPaperType(values.borderless));
		putSetting(JobSetting.ColorMode, CodeMapper.toQuality(values.colorMode));
		putSetting(JobSetting.Duplex, CodeMapper.toInputSlot(values.duplex));
	}

	/**
	 * The file to print, its orientation (1 portrait, 2 landscape, 3 portrait rotated) and scaling
	 * (1 as is, 2 fit to the page).
	 */
	public void setOutput(File source, int orientation, int scaling) {
		this.source = source;
		this.orientation = orientation;
		this.scaling = scaling;
	}

	public JobState getState() {
		return state;
	}

	/** The sheet being printed, counted from 0 over all copies. */
	public int getCurrentPage() {
		return currentPage;
	}

	/** True once the job has ended, whatever the outcome. */
	public boolean isActive() {
		return finished;
	}

	public float getProgress() {
		return progress;
	}

	/** Asks the job to stop; a job that has not started will not start. */
	public void cancel() {
		// The flag is set first, so the thread sees it even if it has not yet stored its engine.
		// The engine is read once into a local so it cannot turn null between the check and the
		// call.
		cancelRequested = true;
		PrintEngine running = engine;
		if (running != null) {
			running.cancel();
		}
	}
}
