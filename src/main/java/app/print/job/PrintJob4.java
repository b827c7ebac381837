package app.print.job;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.CipherInputStream;

import app.print.core.DocumentSource;
import app.print.core.JobListener;
import app.printer.encoding.Charsets;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSMakeCommand;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSResponseCommon;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSStatusResponsePrint;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSUtility;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSEndJobParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSModeShiftParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSResponseInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSSendDataParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSSetConfigurationParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSSetJobConfigurationParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSSetPageConfigurationParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSStartJobParam;
import jp.co.fenrovex.bsd.ad.sdk.core.network.Port9100Socket;
import jp.co.fenrovex.bsd.ad.sdk.core.util.IntervalTimer;
import jp.co.fenrovex.bsd.ad.sdk.core.util.NetLog;
import jp.co.fenrovex.bsd.ad.sdk.core.util.NetUtils;
import jp.co.fenrovex.bsd.ad.sdk.core.util.SessionLock;

/**
 * Runs one CLSS print job over a port 9100 socket on a background thread. The static jobRunning
 * flag allows only one job in the process at a time. Every exit path of PrintThread.run clears
 * that flag again.
 */
public final class PrintJob4 extends JobWorker
{
	/**
	 * 両面印刷で奇数ページの時に追加する白紙ページを表すURI
	 */
	private static final Uri plusMarginUri = null;





/**
 * Exception to control print thread execution.
 * This exception is thrown and catched only for our controls.
 */
	private static final class AbortException extends Exception
	{
	}

/**
 * Exception to notify socket communication errors.
 */
	private static final class CommandException extends Exception
	{
		CommandException()
		{
		}

		CommandException( String message )
		{
			super( message );
		}
	}

	/** Denotes whether a print thread is running. */
	private static AtomicBoolean jobRunning = new AtomicBoolean();
	/** Command builder object. */
	private final CLSSMakeCommand commandBuilder = new CLSSMakeCommand();
	/** Job status listener. */
	private JobListener progressListener;
	/** Denotes whether job is requested to stop or not. */
	private boolean stopRequested;
	/** Printed page count. */
	private int printedPages;
	/** Additional error/support code. */
	private String supportCode = "";
	/** Job handling flag. */
	private boolean finished;

	/**
	 * Gets current time in yyyyMMddHHmmss format.
	 */
	private static String getCurrentTime()
	{
		// Locale.ENGLISH keeps the digits ASCII whatever the device locale is.
		return new SimpleDateFormat( "yyyyMMddHHmmss", Locale.ENGLISH ).format( new Date() );
	}

	/**
	 * Checks whether duplex/double-sided jobs are preferred or not.
	 */
	private boolean isDuplex()
	{
		final int duplexMode = job.settings.duplex;

		// The duplex settings 1 and 65535 both count as simplex, and every other value counts as
		// duplex.
		return duplexMode != 1
				&& duplexMode != 65535;
	}

	/**
	 * Sends CLSS SetConfiguration command and checks the response.
	 *
	 * @param port9100
	 * 		socket connected to device.
	 * @param jobId
	 * 		Job ID which has been obtained by StartJob.
	 * @param printJobUuid
	 * 		Unique ID of this job. Specify {@code null} if not needed.
	 *
	 * @throws AbortException
	 * 		if stop-request has been notified.
	 * @throws CommandException
	 * 		if socket communication error has occurred.
	 * @throws CLSS_Exception
	 * 		if device returns invalid response for this command.
	 */
	private void sendSetConfiguration( Port9100Socket port9100, int jobId, String printJobUuid ) throws AbortException, CommandException, CLSS_Exception
	{
		// Make SetConfiguration command
		final CLSSSetConfigurationParam arg = new CLSSSetConfigurationParam();
		// set service type
		arg.setServiceType( 0 );
		// set job id
		arg.setJobID( String.format( Locale.ENGLISH, "%1$08d", jobId ) );
		// set PrintSetting parameter
		arg.setPrintSettings( job.buildSettingsInfo() );
		// make command (set copy number 1(Name = Job))
		final String commandStr = commandBuilder.getSetConfiguration( arg, 1, job.jobTitle );
		// encode command by UTF-8
		final byte[] sendData = commandStr.getBytes( Charsets.UTF8 );

		// Partial writes are resumed from offset until the whole command is sent. After that, each
		// pass only reads, because the offset check stops further writes. The loop returns only on
		// the matching reply (operation 6). Status notifications (operation 14) that arrive in
		// between are processed. A status of 7 turns into stopRequested, which ends the loop with
		// AbortException.
		for( int offset = 0 ; !this.stopRequested ; )
		{

			// Send SetConfiguration command
			if( offset < sendData.length )
			{
				final int length = port9100.write( sendData, offset, sendData.length - offset );
				if( length >= 0 )
				{
					offset += length;
				}
				else
				{
					throw new CommandException( "Failed to send SetConfiguration command" );
				}
			}

			final String resp = PrintJob4.readResponse( port9100 );
			if( resp == null )
			{
				throw new CommandException();
			}

			// Receive responce command
			final CLSSResponseInfo decode = new CLSSResponseCommon( resp );

			// check job id( if number is same as previous sent job id, it is normal )
			if( decode.operationID == 6 )
			{
				try
				{
					// The reply must be a success and echo the same job ID. Responsedetail 2 is
					// raised as IllegalArgumentException, which the print thread reports as error
					// 5. Other failures raise CLSS_Exception.
					if( decode.response != 1 || jobId != Integer.parseInt( decode.jobID ) )
					{
						// occurred error
						if( decode.responseDetail == 2 )
						{
							// CLSS parameter error
							throw new IllegalArgumentException( "Parameter error." );
						}
						else
						{
							// other error
							throw new CLSS_Exception( "SetConfiguration error." );
						}
					}

					// Normal response has been received, so terminate this method.
					return;
				}
				catch( NumberFormatException e )
				{
					throw new CLSS_Exception( "Unexpected response of SetConfiguration command." );
				}
			}

			if( decode.operationID == 14 )
			{
				this.handleStatusResponse( resp, printJobUuid );
				if( getState() == 7 )
				{
					this.stopRequested = true;
				}
			}

			// sleep
			NetUtils.sleepQuietly( 100 );
		}

		// Stop instruction has been notified.
		throw new AbortException();
	}

	/**
	 * SetJobConfigrationコマンドを送信し、応答情報を確認します
	 */
	private void sendSetJobConfiguration( Port9100Socket port9100, int jobId, String printJobUuid ) throws AbortException, CommandException, CLSS_Exception
	{

		final byte[] sendData;

		final int deviceSideGuideEnabled;
		final int mediaDetectionEnabled;

		// 給紙トレイに応じてデバイス側ガイドとメディア自動検出を決める
		int tray = CLSSUtility.getTray( this.job.buildSettingsInfo() );
		// Tray 1 uses device-side guide 2 with no media detection. Trays 2 and 3 use guide 3, and
		// turn media detection on (2) only for borderless jobs. Any other tray value leaves both
		// at 0.
		switch( tray )
		{
			case 1:
				deviceSideGuideEnabled = 2;
				mediaDetectionEnabled = 0;

				break;
			case 2:
			case 3:
				deviceSideGuideEnabled = 3;
				mediaDetectionEnabled = job.borderless
						? 2
						: 0;

				break;
			// 左記以外(Auto)
			default:
				deviceSideGuideEnabled = 0;
				mediaDetectionEnabled  = 0;
				break;
		}

		/* SetJobConfigurationコマンドフォーマット */
		final CLSSSetJobConfigurationParam arg = new CLSSSetJobConfigurationParam();
		// ジョブIDを設定する
		arg.setjobID( String.format( Locale.ENGLISH, "%1$08d", jobId ) );

		// The date and time are sent only for grayscale jobs. Otherwise null is passed.
		arg.setDateTime( job.grayscale ? PrintJob4.getCurrentTime() : null );
		// デバイス側ガイド
		arg.setDeviceSideGuide( deviceSideGuideEnabled );
		// メディアの自動認識サポート
		arg.setMediaDetec( mediaDetectionEnabled );

		// make command
		final String commandStr = commandBuilder.getSetJobConfiguration( arg, job.jobTitle );

		// encode command by UTF-8
		sendData = commandStr.getBytes( Charsets.UTF8 );

		/*   */
		/* Send SetJobConfiguration command */
		/*   */
		for( int offset = 0 ; !this.stopRequested ; )
		{

			// Send SetJobConfiguration command
			if( offset < sendData.length )
			{
				final int length = port9100.write( sendData, offset, sendData.length - offset );
				if( length >= 0 )
				{
					offset += length;
				}
				else
				{
					throw new CommandException( "Failed to send SetJobConfiguration command" );
				}
			}

			final String resp = PrintJob4.readResponse( port9100 );
			if( resp == null )
			{
				throw new CommandException();
			}
			final CLSSResponseInfo decode;

			// Receive responce command
			decode = new CLSSResponseCommon( resp );

			if( decode.operationID == 24 )
			{
				if( decode.response == 1 )
				{
					// Normal response has been received, so terminate this method.
					return;
				}

				// occurred error
				throw new CLSS_Exception( "SetJobConfiguration error." );
			}

			if( decode.operationID == 14 )
			{
				this.handleStatusResponse( resp, printJobUuid );
				if( getState() == 7 )
				{
					this.stopRequested = true;
				}
			}

			// sleep
			NetUtils.sleepQuietly( 100 );
		}

		// Stop instruction has been notified.
		throw new AbortException();
	}

	/**
	 * Returns support code sent by device.
	 */
	@Override
	public final String getStatusMessage()
	{
		return this.supportCode;
	}

	/**
	 * Reads a response from device and decodes it as UTF-8 string.
	 * Returns {@code null} if nothing could be read.
	 */
	private static String readResponse( Port9100Socket t9100 )
	{
		final byte[] bytes = t9100.read();
		if( bytes == null )
		{
			return null;
		}

		return new String( bytes, 0, bytes.length, Charsets.UTF8 );
	}

	/**
	 * Opens printer device.
	 */
	private Port9100Socket openDevice( Context context, String address )
	{
		// An open result of -1 reports a retryable error (6, 1) and retries after about 0.5 s. It
		// retries without limit until a stop is requested. Any other nonzero result is fatal and
		// gives (7, 6).
		final Port9100Socket t9100 = new Port9100Socket( context );

		for(;;)
		{
			final int result = t9100.open( address );
			if( result == 0 )
			{
				break;
			}
			else if( result == -1 )
			{
				this.setStateAndError( 6, 1 );
				for( int i = 0 ; i < 5 ; i++ )
				{
					if( this.stopRequested )
					{
						return null;
					}

					NetUtils.sleepQuietly( 100 );
				}
			}
			else
			{
				this.setStateAndError( 7, 6 );
				return null;
			}
		}

		return t9100;
	}
	/**
	 * Updates print job status of supplied local job.
	 * This method will be also used for current progress.
	 */
	private void updateStatus( CLSSStatusResponsePrint job )
	{
		this.supportCode = job.support_codeID;
		switch( job.status )
		{
			case 3:
			case 4:
			{
				switch( job.statusDetail )
				{
					case 1:
						this.setStateAndError( 6, 7 );
						break;

					case 2:
						this.setStateAndError( 7, 3 );
						this.stopRequested = true;
						break;

					case 3:
						this.setStateAndError( 6, 4 );
						break;

					case 4:
						this.setStateAndError( 6, 2 );
						break;

					case 6:
						this.setStateAndError( 6, 1 );
						break;

					case 7:
						this.setStateAndError( 7, 5 );
						this.stopRequested = true;
						break;

					case 65535:
						this.setState( 2 );
						break;

					default:
						this.setStateAndError( 6, 7 );
						break;
				}
			}
			break;

			case 6:
				this.stopRequested = true;
				this.finished = true;
				this.setState( 4 );
				break;

			default:
				this.setState( 2 );
				break;
		}
	}

	/**
	 * Handles status information provided by device.
	 *
	 * @param receivedData 受信した状態通知
	 * @param printJobUuid 進捗報告で利用するジョブUUID
	 */
	private void handleStatusResponse( String receivedData, String printJobUuid ) throws CLSS_Exception
	{
		final CLSSStatusResponsePrint resp;

		// Receive responce command
		if( printJobUuid != null )
		{
			resp = new CLSSStatusResponsePrint( receivedData, printJobUuid, 1 );
		}
		else
		{
			resp = new CLSSStatusResponsePrint( receivedData, 1 );
		}

		this.updateStatus( resp );
		// update progress
		if( printJobUuid != null )
		{
			// Duplex printed pages will be just half at most.
			final int total = this.isDuplex()
					? resp.complete_impression / 2
					: resp.complete_impression;

			// Fill progress from previous peak.
			while( this.printedPages < total )
			{
				this.progressListener.onStateChanged( ++this.printedPages );
			}
		}
	}

	/**
	 * デバイスからの状態通知を1件受信して処理します
	 */
	private void pollStatus( Port9100Socket port9100, String printJobUuid ) throws CommandException, CLSS_Exception
	{
		for( ; !this.stopRequested ; )
		{
			final String receivedData = PrintJob4.readResponse( port9100 );
			if( receivedData == null )
			{
				throw new CommandException();
			}

			// Receive responce command
			final int operationIdResp = new CLSSResponseCommon( receivedData ).operationID;

			if( operationIdResp == 14 )
			{
				this.handleStatusResponse( receivedData, printJobUuid );

				if( getState() == 7 )
				{
					this.stopRequested = true;
				}

				break;
			}

			// sleep
			NetUtils.sleepQuietly( 100 );
		}
	}

	/**
	 * Sends all pages of document.
	 *
	 * @param port9100
	 * 		socket connected to device.
	 *
	 * @throws AbortException
	 * 		if stop-request has been notified.
	 * @throws CommandException
	 * 		if socket communication error has occurred.
	 * @throws CLSS_Exception
	 * 		if device returns invalid response for this command.
	 * @throws IOException
	 * 		if failed to read document.
	 */
	private void sendAllPages( Port9100Socket port9100 ) throws AbortException, CommandException, IOException, CLSS_Exception
	{
		final List<DocumentSource> pages = this.job.files;

		// Check whether given page list needs plus-margin page.
		if( pages.size() % 2 == 1 && this.isDuplex() )
		{
			pages.add( new DocumentSource( PrintJob4.plusMarginUri ) );
		}

		// A copies value of 0 or less sends nothing.
		for( int n = job.settings.enabled ; n-- > 0 ; )
		{
			// Print list should be scanned from last to first.
			int p = pages.size() - 1;
			while( p >= 0 )
			{
				if( this.stopRequested )
				{
					throw new AbortException();
				}
				while( !pages.get( p ).consumed.get() )
				{
					NetUtils.sleepQuietly( 200 );
					if( this.stopRequested )
					{
						throw new AbortException();
					}
				}

				final int result = this.sendStartJob( port9100, this.job.duplexMode, this.job.layoutMode, null );
				if( this.stopRequested )
				{
					throw new AbortException();
				}
				if( this.job.grayscale )
				{
					this.sendSetJobConfiguration( port9100, result, null );
					if( this.stopRequested )
					{
						throw new AbortException();
					}
				}
				this.sendSetConfiguration( port9100, result, null );
				int consumeCount = this.isDuplex()
						? 2
						: 1;
				for( ; consumeCount-- > 0 ; )
				{
					if( this.stopRequested )
					{
						throw new AbortException();
					}

					// This flag is true for every page except the final one of the final copy. For
					// example, with 2 copies, only p==0 during the last copy gives false.
					this.sendPageConfiguration( port9100, result, false, p != 0 | n != 0, null );

					// In duplex mode, p is decremented twice per StartJob/EndJob pair, so one job
					// carries a front and back page.
					this.sendPage( port9100, result, pages.get( p-- ), null );


					// 次の送信までウェイトを入れる
					for( int i = 0 ; i < 10 ; i++ )
					{
						if( this.stopRequested )
						{
							// Stop instruction has been notified.
							break;
						}
						NetUtils.sleepQuietly( 100 );
					}
				}

				if( this.stopRequested )
				{
					throw new AbortException();
				}

				this.sendEndJob( port9100, result, null );

				// This path counts one page per EndJob, so a duplex pair advances progress by one.
				this.printedPages++;
				if( this.progressListener != null )
				{
					this.progressListener.onStateChanged( this.printedPages );
				}
			}
		}
	}

	/**
	 * CLSSStartJobコマンドを送信し、応答情報を確認します
	 * @return デバイスが割り当てたジョブID
	 */
	private int sendStartJob( Port9100Socket port9100, int nDuplexMode, int hostenv, String printJobUuid ) throws AbortException, CommandException, CLSS_Exception
	{
		// copy parameter
		final int duplexMode = nDuplexMode;

		final byte[] sendData;

		/* StartJob (CLSSStartJobParam) */
		final CLSSStartJobParam arg = new CLSSStartJobParam();
		arg.setServiceType( 0 );
		// The request always carries job ID 2. The ID the device returns in its reply is the one
		// used by all following commands.
		arg.setJobID( String.format( Locale.ENGLISH, "%1$08d", 2 ) );
		arg.setHostEnvID( hostenv );
		/* 双方向通信 */
		arg.setBidi( "1" );
		// Bit 0 of the duplex mode drives key misdetection and bit 1 drives forced detection. For
		// example, mode 3 sets both, passing 1 and 2.
		arg.setKeyMisdetection( duplexMode & 1 );
		arg.setForcepmdetection( duplexMode & 2 );
		if( printJobUuid != null )
		{
			// 印刷ジョブUUIDを含める
			arg.setUuid( printJobUuid );
		}
		// make StartJob command
		final String commandStr = commandBuilder.getStartJob( arg );

		// encode command by UTF-8
		sendData = commandStr.getBytes( Charsets.UTF8 );

		// Send StartJob command
		for( int offset = 0 ; !this.stopRequested ; )
		{

			// Send StartJob command
			if( offset < sendData.length )
			{
				final int length = port9100.write( sendData, offset, sendData.length - offset );
				if( length >= 0 )
				{
					offset += length;
				}
				else
				{
					throw new CommandException( "Failed to send StartJob command" );
				}
			}

			final String resp = PrintJob4.readResponse( port9100 );
			if( resp == null )
			{
				throw new CommandException();
			}
			final CLSSResponseInfo decode;

			// Receive response command
			decode = new CLSSResponseCommon( resp );

			/* StartJobに対する応答 */
			if( decode.operationID == 8 )
			{
				try
				{
					return Integer.parseInt( decode.jobID );
				}
				catch( NumberFormatException e )
				{
					throw new CLSS_Exception( "Unexpected response of StartJob command. response = " + decode.response + "jobId = \"" + decode.jobID + "\"" );
				}
			}

			if( decode.operationID == 14 )
			{
				this.handleStatusResponse( resp, printJobUuid );
				if( getState() == 7 )
				{
					this.stopRequested = true;
				}
			}

			NetUtils.sleepQuietly( 100 );
		}

		// Stop instruction has been notified.
		throw new AbortException();
	}

	/**
	 * Sends CLSS SendData command and checks the response.
	 *
	 * @param port9100
	 * 		socket connected to device.
	 * @param jobId
	 * 		Job ID which has been obtained by StartJob.
	 * @param dataSize
	 * 		Size of image data
	 * @param jobFormat
	 * 		format of each images which should be sent as single print job.
	 * @param printJobUuid
	 * 		Unique ID of this job. Specify {@code null} if not needed.
	 *
	 * @throws AbortException
	 * 		if stop-request has been notified.
	 * @throws CommandException
	 * 		if socket communication error has occurred.
	 * @throws CLSS_Exception
	 * 		if device returns invalid response for this command.
	 */
	private void sendSendData( Port9100Socket port9100, int jobId, int dataSize, int jobFormat, String printJobUuid ) throws AbortException, CommandException, CLSS_Exception
	{
		final byte[] sendData;

		/* SendDataコマンドフォーマット(CLSSSendDataParam) */
		final CLSSSendDataParam arg = new CLSSSendDataParam();
		arg.setJobID( String.format( Locale.ENGLISH, "%1$08d", jobId ) );
		// 送信データサイズ
		arg.setDataSize( dataSize );
		// 形式
		if( jobFormat == 2 )
		{
			arg.setFormat( 2 );
		}
		else
		{
			arg.setFormat( 3 );
		}
		// make SendData command
		final String commandStr = commandBuilder.getSendData( arg );

		// encode command by UTF-8
		sendData = commandStr.getBytes( Charsets.UTF8 );

		// Send SendData command
		for( int offset = 0 ; offset < sendData.length ; )
		{
			if( this.stopRequested )
			{
				// Stop instruction has been notified.
				throw new AbortException();
			}

			// Send SendData command
			final int length = port9100.write( sendData, offset, sendData.length - offset );
			if( length >= 0 )
			{
				offset += length;
			}
			else
			{
				throw new CommandException( "Failed to send SendData command" );
			}

			final String resp = PrintJob4.readResponse( port9100 );
			if( resp != null )
			{
				final int operationId = new CLSSResponseCommon( resp ).operationID;
				if( operationId == 14 )
				{
					this.handleStatusResponse( resp, printJobUuid );
					if( getState() == 7 )
					{
						this.stopRequested = true;
					}
				}
			}
			else
			{
				throw new CommandException();
			}

			// sleep
			NetUtils.sleepQuietly( 100 );
		}
	}

	/**
	 * CLSSSetPageConfigurationを送信し応答を確認します
	 */
	private void sendPageConfiguration( Port9100Socket port9100, int jobId, boolean qualityChanged, boolean plusMargin, String printJobUuid ) throws AbortException, CommandException, CLSS_Exception
	{
		/* ページ設定コマンド */

		final byte[] sendData;

		// The next-page value is paperType only when quality did not change and more pages follow.
		// The preparation value is inputTray only when quality changed. If both are 0, no command
		// is sent.
		final boolean needsPaperInformation = !qualityChanged && plusMargin;
		final int inputTray    = needsPaperInformation ? this.job.paperType : 0;
		final int mediaSupport = qualityChanged ? this.job.inputTray : 0;

		// needless SetPageConfiguration due to no preparation
		if( inputTray == 0 && mediaSupport == 0 )
		{
			return;
		}

		final CLSSSetPageConfigurationParam arg = new CLSSSetPageConfigurationParam();
		arg.setjobID( String.format( Locale.ENGLISH, "%1$08d", jobId ) );
		arg.setNextPage( inputTray );
		arg.setPreraration( mediaSupport );

		// make command (set Page Configuration Command)
		final String commandStr = commandBuilder.getSetPageConfiguration( arg );

		// encode command by UTF-8
		sendData = commandStr.getBytes( Charsets.UTF8 );

		// Send SetPageConfiguration command
		for( int offset = 0 ; !this.stopRequested ; )
		{

			// Send SetPageConfiguration command
			if( offset < sendData.length )
			{
				final int length = port9100.write( sendData, offset, sendData.length - offset );
				if( length >= 0 )
				{
					offset += length;
				}
				else
				{
					throw new CommandException( "Failed to send SetPageConfiguration command" );
				}
			}

			final String resp = PrintJob4.readResponse( port9100 );
			if( resp == null )
			{
				throw new CommandException();
			}

			// Receive responce command
			final CLSSResponseInfo decode = new CLSSResponseCommon( resp );

			// It is normal operation, so check job id( if number is same as previous sent job id, it is normal )
			if( decode.operationID == 22
				 && decode.ijoperationID == 6 )
			{
				try
				{
					if( decode.response == 1
							&& jobId == Integer.parseInt( decode.jobID ) )
					{
						// Normal response has been received, so terminate this method.
						return;
					}

					// occurred error
					throw new CLSS_Exception( "SetPageConfiguration error." );
				}
				catch( NumberFormatException e )
				{
					throw new CLSS_Exception( "Unexpected response of SetPageConfiguration command." );
				}
			}

			if( decode.operationID == 14 )
			{
				this.handleStatusResponse( resp, printJobUuid );
				if( getState() == 7 )
				{
					this.stopRequested = true;
				}
			}

			// sleep
			NetUtils.sleepQuietly( 100 );
		}

		// Stop instruction has been notified.
		throw new AbortException();
	}

	/**
	 * CLSSEndJobを送信し応答を確認します
	 */
	private void sendEndJob( Port9100Socket port9100, int jobId, String printJobUuid ) throws AbortException, CommandException, CLSS_Exception
	{
		/* EndJobコマンドフォーマット (CLSSEndJobParam) */

		final byte[] sendData;

		final CLSSEndJobParam arg = new CLSSEndJobParam();
		arg.setServiceType( 0 );

		// 既存のジョブID
		arg.setJobID( String.format( Locale.ENGLISH, "%1$08d", jobId ) );

		// make EndJob command
		final String commandStr = commandBuilder.getEndJob( arg );

		// encode command by UTF-8
		sendData = commandStr.getBytes( Charsets.UTF8 );
		boolean flagStatusError = false;

		for( int offset = 0 ; !this.stopRequested ; )
		{

			// Send EndJob command
			if( offset < sendData.length )
			{
				final int length = port9100.write( sendData, offset, sendData.length - offset );
				if( length >= 0 )
				{
					offset += length;
				}
				else
				{
					throw new CommandException( "Failed to send EndJob command" );
				}
			}

			final String resp = PrintJob4.readResponse( port9100 );
			if( resp == null )
			{
				throw new CommandException();
			}

			// Receive responce command
			final CLSSResponseInfo decode = new CLSSResponseCommon( resp );

			// Normal response has been received, so terminate this method.
			if( decode.operationID == 10 )
			{
				if( decode.response != 1 || jobId != Integer.parseInt( decode.jobID ) )
				{
					// occurred error
					throw new CLSS_Exception( "EndJob error." );
				}
				// A cancel status (state 7) seen while waiting here is deferred until EndJob is
				// acknowledged. The device thus closes the job before the abort is raised.
				if( flagStatusError )
				{
					// 状態通知でキャンセル状態を受信していた場合は中断とする
					this.stopRequested = true;
					throw new AbortException();
				}
				return;
			}

			if( decode.operationID == 14 )
			{
				this.handleStatusResponse( resp, printJobUuid );
				if( getState() == 7 )
				{
					flagStatusError = true;
				}
			}

			// sleep
			NetUtils.sleepQuietly( 100 );
		}

		// Stop instruction has been notified.
		throw new AbortException();
	}

	/**
	 * Switches device to IJ mode and sends current time as BJL command.
	 */
	private void sendModeShift( Port9100Socket port9100 ) throws AbortException, CommandException, CLSS_Exception
	{

		/* StartJob (CLSSStartJobParam) */
		final int nDuplexMode = job.duplexMode;
		final int nLayoutMode = 0;
		final int newJobId     = sendStartJob( port9100, nDuplexMode, nLayoutMode, null );

		/* ModeShiftコマンドフォーマット(CLSSModeShiftParam) */
		final CLSSModeShiftParam arg = new CLSSModeShiftParam();
		// 通信モード(1:IJモード)
		arg.setIjMode( "1" );
		// サービスタイプ
		arg.setServiceType( 0 );
		// ジョブID
		arg.setJobID( String.format( Locale.ENGLISH, "%1$08d", newJobId ) );
		// make ModeShift command
		final String commandStr = commandBuilder.getModeShift( arg );

		// encode command by UTF-8
		final byte[] sendData = commandStr.getBytes( Charsets.UTF8 );

		/*   */
		/* Send ModeShift command */
		/*   */
		for( int offset = 0 ; !this.stopRequested ; )
		{

			// Send ModeShift command
			if( offset < sendData.length )
			{
				final int length = port9100.write( sendData, offset, sendData.length - offset );
				if( length >= 0 )
				{
					offset += length;
				}
				else
				{
					throw new CommandException( "Failed to send ModeShift command" );
				}
			}

			final String resp = PrintJob4.readResponse( port9100 );
			if( resp != null )
			{
				final CLSSResponseInfo decode = new CLSSResponseCommon( resp );

				// ModeShiftに対する応答
				if( decode.operationID == 22 )
				{
					// --------------------------------------------------------------------------> //
					final StringBuilder print3mode = new StringBuilder();

					// ControlMode=Common
					print3mode.append( "ControlMode=Common" + '\n' );

					// SetTime=<DATE>
					print3mode.append( "SetTime=" + PrintJob4.getCurrentTime() + '\n' );

					/* Start command ( ESC [ K 0x02 0x00 0x00 0x1F BJLSTART LF ) */
					final byte[] printCommandIjmAV = {
							0x1B, '[', 'K',
							0x02, 0x00, 0x00,
							0x1F, 'B', 'J', 'L', 'S', 'T', 'A', 'R', 'T', '\n'
					};

					/* End command ( BJLEND LF ) */
					final byte[] printCommandIjmAVEnd = {
							'B', 'J', 'L', 'E', 'N', 'D', '\n'
					};

					// convert current strings to US-ASCII.
					final byte[] printDataIjmAV = print3mode.toString().getBytes( StandardCharsets.US_ASCII );

					// build BJL SetTime command.
					final byte[] printCommandStr3mode = new byte[printCommandIjmAV.length
																														+ printCommandIjmAVEnd.length
																														+ printDataIjmAV.length];
					System.arraycopy( printCommandIjmAV, 0, printCommandStr3mode, 0, printCommandIjmAV.length );
					System.arraycopy( printDataIjmAV, 0, printCommandStr3mode, printCommandIjmAV.length, printDataIjmAV.length );
					System.arraycopy( printCommandIjmAVEnd, 0, printCommandStr3mode, printCommandIjmAV.length + printDataIjmAV.length, printCommandIjmAVEnd.length );
					// --------------------------------------------------------------------------< //

					/*   */
					/* Send BJL SetTime command */
					/*   */
					for( int offsetUtf8Carender = 0 ; offsetUtf8Carender < printCommandStr3mode.length ; )
					{

						// Send BJL SetTime command
						final int dataSendLength = port9100.write( printCommandStr3mode, offsetUtf8Carender, printCommandStr3mode.length - offsetUtf8Carender );
						if( dataSendLength >= 0 )
						{
							offsetUtf8Carender += dataSendLength;

							// One response is read after each write chunk of the BJL command. A
							// missing response aborts with a communication error.
							final String response = PrintJob4.readResponse( port9100 );
							if( response == null )
							{
								throw new CommandException();
							}

							// Receive responce command
							final CLSSResponseInfo decode3mode = new CLSSResponseCommon( response );

							if( decode3mode.operationID == 14 )
							{
								this.handleStatusResponse( response, null );
								if( getState() == 7 )
								{
									this.stopRequested = true;
								}
							}
							// sleep
							NetUtils.sleepQuietly( 100 );
						}
						else
						{
							throw new CommandException( "Failed to send BJL SetTime command." );
						}
					}
					// The mode shift runs inside its own StartJob and EndJob, separate from the
					// print jobs that follow.
					this.sendEndJob( port9100, newJobId, null );
					return;
				}

				if( decode.operationID == 14 )
				{
					this.handleStatusResponse( resp, null );
				}
			}
			else
			{
				throw new CommandException();
			}

			// sleep
			NetUtils.sleepQuietly( 100 );
		}

		// Stop instruction has been notified.
		throw new AbortException();
	}

	private void sendPage( Port9100Socket port9100, int jobId, DocumentSource document, String printJobUuid ) throws AbortException, CommandException, IOException, CLSS_Exception
	{
		// Open input stream to read image data
		InputStream stream = null;
		InputStream stream_in = null;
		CipherInputStream stream_ci = null;

		int pageSize = 0;
		try
		{
			// plusMarginUri is null, so this identity test is true for the padding page and for
			// any DocumentSource whose uri is null.
			if( document.uri == PrintJob4.plusMarginUri )
			{
				// Blank white page
				final Bitmap lastPage = Bitmap.createBitmap( 100, 100, Bitmap.Config.ARGB_8888 );
				lastPage.eraseColor( Color.argb( 255, 255, 255, 255 ) );
				// The buffer holds exactly height × rowBytes. With ARGB_8888 a 100-pixel row is at
				// least 400 bytes, giving about 40000 bytes, and that is the size announced in
				// SendData.
				final ByteBuffer byteBuffer = ByteBuffer.allocate( lastPage.getHeight() * lastPage.getRowBytes() );
				lastPage.copyPixelsToBuffer( byteBuffer );
				stream = new ByteArrayInputStream( byteBuffer.array() );
				pageSize = stream.available();
			}
			else
			{
				stream_in = this.job.context.getContentResolver().openInputStream( document.uri );
				if( stream_in != null )
				{
					if( document.hasFileName() )
					{
						// Count size of decrypted data
						stream_ci = document.streamProvider.openStream();
						if( stream_ci != null )
						{
							// The size of decrypted data is only known by reading it fully once.
							// That stream is then spent, so both streams are reopened below for
							// the actual transfer.
							while( stream_ci.read() >= 0 )
							{
								pageSize++;
							}
							stream_ci.close();
							stream_ci = null;

							stream_in.close();
							stream_in = this.job.context.getContentResolver().openInputStream( document.uri );
							if( stream_in != null )
							{
								stream = document.streamProvider.openStream();
								if( stream == null )
								{
									throw new IOException();
								}
							}
							else
							{
								throw new IOException();
							}
						}
						else
						{
							throw new IOException();
						}
					}
					else
					{
						// Unencrypted pages use available() as the announced size. In that case
						// stream stays null and the transfer loop reads from stream_in.
						pageSize = stream_in.available();
					}
				}
				else
				{
					throw new IOException();
				}
			}
		}
		catch( IOException e )
		{
			// Failed to open document, so the job ends with the error.
			NetLog.error( e.toString() );
			if( stream_ci != null )
			{
				try
				{
					stream_ci.close();
				}
				catch( IOException e1 )
				{
					NetLog.warn( e1.toString() );
				}
			}
			if( stream_in != null )
			{
				try
				{
					stream_in.close();
				}
				catch( IOException e1 )
				{
					NetLog.warn( e1.toString() );
				}
			}
			// A page that cannot be opened ends the job without sending SendData.
			throw e;
		}

		try
		{
			final byte[] sendData;

			// Begin SendData command
			this.sendSendData( port9100, jobId, pageSize, this.job.pageCount, printJobUuid );

			// Send SendData command
			sendData = new byte[512];
			final IntervalTimer updateTimer = new IntervalTimer( 1000 );	// 1秒
			final IntervalTimer statePollTimer = new IntervalTimer( 2000 );	// 2秒

			for( ; ; )
			{
				if( this.stopRequested )
				{
					// Stop instruction has been notified.
					throw new AbortException();
				}

				// 書き込みを200ms遅延させる
				if( updateTimer.isExpired() )
				{
					NetUtils.sleepQuietly( 200 );
				}

				// Read image data
				final int dataLength;
				// A null stream means the unencrypted path, where stream_in is the data source.
				if( stream == null )
				{
					dataLength = stream_in.read( sendData );
				}
				else
				{
					dataLength = stream.read( sendData );
				}
				// Both -1 (end of stream) and 0 end the transfer.
				if( dataLength <= 0 )
				{
					break;
				}

				// Send image data
				for( int intalize = 0 ; intalize < dataLength ; )
				{
					if( this.stopRequested )
					{
						// Stop instruction has been notified.
						throw new AbortException();
					}

					final int length = port9100.write( sendData, intalize, dataLength - intalize );
					if( length >= 0 )
					{
						intalize += length;
					}
					else
					{
						throw new CommandException();
					}

					if( statePollTimer.isExpired() )
					{
						this.pollStatus( port9100, printJobUuid );
						// Resetting the interval schedules the next status poll 2 s later, so the
						// device's status messages are drained while image data streams.
						statePollTimer.intervalMillis = 2000L;
					}
				}

			}
		}
		finally
		{
			// Close all streams
			try
			{
				if( stream_in != null )
				{
					stream_in.close();
				}
				if( stream_ci != null )
				{
					stream_ci.close();
				}
				if( stream != null )
				{
					stream.close();
				}
			}
			catch( IOException e )
			{
				NetLog.warn( e.toString() );
			}
		}
	}

	/**
	 * Thread to send all job data to device.
	 */
	private final class PrintThread extends Thread
	{
		@Override
		public final void run()
		{
			android.os.Process.setThreadPriority( android.os.Process.THREAD_PRIORITY_BACKGROUND );

			final String address = PrintJob4.this.job.deviceAddress;

			// Abort this job immediately if address is not given.
			if( address == null )
			{
				// Without an address the job fails at once. The running flag is released here
				// because the finally block below is not reached.
				PrintJob4.this.setStateAndError( 7, 6 );
				PrintJob4.jobRunning.set( false );	// Allow other thread to be run.
				return;
			}

			// Prohibit to enter sleep mode here in order to keep connection.
			SessionLock.getInstance( PrintJob4.this.job.context.getApplicationContext() ).acquire();

			Port9100Socket port9100 = null;
			try
			{
				port9100 = PrintJob4.this.openDevice( PrintJob4.this.job.context, address );
				if( port9100 != null )
				{
					// ========================================				 	 	 	 	//
					// Step1: Send ModeShift command before start JOB			//
					// ========================================				 	 	 	 	//
					if( !PrintJob4.this.job.grayscale )
					{
						if( PrintJob4.this.stopRequested )
						{
							throw new AbortException();
						}

						PrintJob4.this.sendModeShift( port9100 );
					}
					// ========================================				 	 	 	 	//
					// Step2: Send print data								//
					// ========================================				 	 	 	 	//
					if( PrintJob4.this.stopRequested )
					{
						throw new AbortException();
					}
					// Mode 3 sends all pages as one job tagged with a random UUID so that device
					// status can be matched to it. Other modes send one job per page, or per page
					// pair in duplex.
					if( PrintJob4.this.job.mode == 3 )
					{
						// Generate unique ID of print-job and use it to get status report.
						final String uuid = UUID.randomUUID().toString();

						// Send all data as single job.
						PrintJob4.this.sendAllPagesWithStatus( port9100, uuid );
					}
					else
					{
						// Send each image as single job.
						PrintJob4.this.sendAllPages( port9100 );
					}
				}
			}
			catch( AbortException e )
			{
				// Stop-request has been notified.
				NetLog.error( e.toString() );
				if( PrintJob4.this.getState() != 7 )
				{
					PrintJob4.this.setStateAndError( 4, 0 );
				}
			}
			catch( CLSS_Exception|IOException e )
			{
				NetLog.error( e.toString() );
				PrintJob4.this.setStateAndError( 7, 8 );
				PrintJob4.this.stopRequested = true;
			}
			catch( CommandException e )
			{
				// Communication error
				NetLog.error( e.toString() );
				// An existing error code 5 is preserved, so a device-reported error is not
				// replaced by the generic communication error.
				if( PrintJob4.this.getErrorCode() != 5 )
				{
					PrintJob4.this.setStateAndError( 7, 6 );
				}
				PrintJob4.this.stopRequested = true;
			}
			catch( IllegalArgumentException e )
			{
				// 例外 : Parameter error.
				NetLog.error( e.toString() );
				PrintJob4.this.setStateAndError( 7, 5 );
				PrintJob4.this.stopRequested = true;
			}
			finally
			{
				// Close socket
				if( port9100 != null )
				{
					// When stopping mid-write, the socket gets 500 ms to finish before it is
					// closed.
					if( PrintJob4.this.stopRequested && port9100.isWriting() )
					{
						NetUtils.sleepQuietly( 500 );
					}
					port9100.close();
				}

				// Permit to enter sleep mode.
				SessionLock.getInstance( PrintJob4.this.job.context.getApplicationContext() ).release();

				// Update state and overall progress
				if( PrintJob4.this.finished )
				{
					PrintJob4.this.setState( 5 );
				}
				else
				{
					// A failure state 7 is kept. Otherwise the job ends as 3, or as 5 when
					// finished was set.
					if( PrintJob4.this.getState() != 7 )
					{
						PrintJob4.this.setState( 3 );
					}
				}

				PrintJob4.jobRunning.set( false );	// Allow other thread to be run.
			}
		}
	}

	/**
	 * Creates new instance of this object.
	 */
	PrintJob4( PrintJob3 parent )
	{
		super( parent );
	}

	private void sendAllPagesWithStatus( Port9100Socket port9100, String printJobUuid ) throws AbortException, CommandException, IOException, CLSS_Exception
	{
		final List<DocumentSource> pages = this.job.files;

		// Check whether given page list needs plus-margin page.
		if( pages.size() % 2 == 1 && this.isDuplex() )
		{
			pages.add( new DocumentSource( PrintJob4.plusMarginUri ) );
		}

		final int result = sendStartJob( port9100, this.job.duplexMode, this.job.layoutMode, printJobUuid );
		if( this.stopRequested )
		{
			throw new AbortException();
		}

		final boolean cassetteTray;
		switch( CLSSUtility.getTray( this.job.buildSettingsInfo() ) )
		{
			case 1:
			case 2:
			case 3:
				cassetteTray = true;
				break;

			default:
				cassetteTray = false;
				break;
		}
		final boolean Quality = cassetteTray && this.job.printQuality != 0;

		if( this.job.grayscale || Quality )
		{
			sendSetJobConfiguration( port9100, result, printJobUuid );
			if( this.stopRequested )
			{
				throw new AbortException();
			}
		}

		if( this.stopRequested )
		{
			throw new AbortException();
		}

		// Send SetConfiguration command
		sendSetConfiguration( port9100, result, printJobUuid );

		// update for every document
		for( int c = this.job.settings.enabled ; c-- > 0 ; )
		{
			// Print list should be scanned from last to first.
			int p = pages.size();
			while( p-- > 0 )
			{
				if( this.stopRequested )
				{
					throw new AbortException();
				}
				while( !pages.get( p ).consumed.get() )
				{
					NetUtils.sleepQuietly( 200 );
					if( this.stopRequested )
					{
						throw new AbortException();
					}
				}

				this.sendPageConfiguration( port9100, result, cassetteTray, p != 0 | c != 0, printJobUuid );

				this.sendPage( port9100, result, pages.get( p ), printJobUuid );

				if( this.stopRequested )
				{
					throw new AbortException();
				}
			}
		}

		sendEndJob( port9100, result, printJobUuid );

		if( printJobUuid != null )
		{
			CLSSStatusResponsePrint resp;
			// receive status information until device reports no more status
			for( ; !this.stopRequested ; )
			{
				final String receivedData = PrintJob4.readResponse( port9100 );
				if( receivedData == null )
				{
					throw new CommandException();
				}

				// Receive responce command
				final int operationIdResp = new CLSSResponseCommon( receivedData ).operationID;

				if( operationIdResp == 14 )
				{
					resp = new CLSSStatusResponsePrint( receivedData, printJobUuid, 1 );
					// A nonzero result means no further status for this UUID is available, and it
					// is treated as normal completion.
					if( resp.result == 0 )
					{
						this.updateStatus( resp );

						// Duplex printed pages will be just half at most.
						final int total = this.isDuplex()
								? resp.complete_impression / 2
								: resp.complete_impression;

						// Fill progress from previous peak.
						while( this.printedPages < total )
						{
							this.progressListener.onStateChanged( ++this.printedPages );
						}
					}
					else
					{
						return;
					}
				}
				// sleep
				NetUtils.sleepQuietly( 100 );
			}

			// Stop instruction has been notified.
			throw new AbortException();
		}
	}

	/**
	 * Sets state without error code.
	 */
	@Override
	protected final synchronized void setState( int state )
	{
		this.setStateAndError( state, 0 );
	}

	/**
	 * Once the job has finished, state is forced to 5 or 4 and error code to 0.
	 */
	@Override
	protected final synchronized void setStateAndError( int state, int error )
	{
		final int old = this.getState();
		final int ouc = this.getErrorCode();

		final int nue;
		final int nuc;
		if( this.finished )
		{
			// After finish, states 1, 3, 5, 6 and 7 become 5 and all others become 4. The error
			// code is always cleared, so a late device error cannot overwrite the final result.
			nue = state == 1
					|| state == 3
					|| state == 5
					|| state == 6
					|| state == 7
					? 5
					: 4;

			nuc = 0;
		}
		else
		{
			nue = state;
			nuc = error;
		}

		super.setStateAndError( nue, nuc );

		if( this.progressListener != null )
		{
			// The listener is notified only when state or error actually changes, so repeated
			// identical status reports do not flood it.
			if( nue != old || nuc != ouc )
			{
				this.progressListener.onProgress( nue );
			}
		}
	}

	/**
	 * Begins asynchronous job execution.
	 */
	@Override
	public final int execute( JobListener listener )
	{
		// Check job state.
		if( this.getState() != 1 )
		{
			return -1;
		}

		// Check whether no other job is running.
		if( !jobRunning.compareAndSet( false, true ) )
		{
			return -1;
		}

		this.progressListener = listener;

		// Launch print thread
		new PrintThread().start();

		return 0;
	}

	/**
	 * Forces to cancel this job.
	 */
	@Override
	public final int getProgress()
	{
		// Setting finished here makes later setStateAndError calls collapse every state to 5 or 4
		// with error 0. The print loops observe stopRequested and unwind via AbortException.
		this.stopRequested = true;
		this.finished = true;

		return 0;
	}
}
