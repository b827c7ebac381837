/*
 * Pairs a discovered PrinterDevice with the latest JobStatus it reports. status stays null until
 * fetchDetails registers a listener and a first status arrives.
 */
package jp.co.norlarel.mamedroid.fudemameapp.designselect;

import android.support.annotation.NonNull;

import printer.discovery.JobStatus;
import printer.discovery.PrinterDevice;
import printer.discovery.StatusListener;

public class PrinterItem
{
    public PrinterDevice printer;
    public JobStatus status;

    /**
     * プリンタデータを登録
     */
    public PrinterItem( PrinterDevice printer )
    {
        this.printer = printer;
        this.status = null;
    }

    public void fetchDetails( )
    {
        printer.registerListener( new StatusListener(  ) {
            @Override
            public void onStatus( JobStatus jobStatus )
            {
                status = jobStatus;
            }
        } );
    }

    @Override
    @NonNull
    public String toString( )
    {
        // Name only until a status has arrived; after that, the key and connection state are
        // appended.
        if( status == null ) {
            return printer.getName( );
        }
        else {
            return printer.getName( ) + "(" + printer.key( ) + ") - Ready:" + printer.isConnected( );
        }
    }

}
