/*
 * Lists printers found by PrinterDevice discovery and lets the user pick one or back out. onAttach
 * starts discovery. ResultHandler receives each found printer, wraps it in a PrinterItem, appends
 * it to printers and to the adapter at the same index, and then has message 1 fetch its status. A
 * tap reports printers.get(position) to the PrinterSelectListener and starts shutdown. Shutdown
 * needs two events, cancelSearch and the connection callback, in either order: the first sets
 * resultReceived and the second pops the fragment.
 */
package jp.co.norlarel.mamedroid.fudemameapp.designselect;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import jp.co.fudemame.fudeandroid.R;
import printer.discovery.PrintControlListener;
import printer.discovery.PrinterDevice;

public class CanonSearchFragment extends Fragment {

    /**
     * Called with the PrinterItem for the tapped row, before search shutdown begins.
     */
    public interface PrinterSelectListener
    {
        void onPrinterSelected(PrinterItem printerItem);
    }
    private PrinterSelectListener listener = null;

    private PrinterAdapter adapter = null;
    private ListView listView = null;
    /**
     * Created with the fragment, so posted work runs on the looper of the thread that constructed
     * it. It is static, so queued messages hold no reference back to this fragment.
     */
    private final Handler handler = new ResultHandler( );

    /** Selectable printers. Used to record the selected printer */
    private final List<PrinterItem> printers = new ArrayList<>( );

    private ProgressBar progressBar = null;

    /**
     * Set by whichever comes first of cancelSearch and onConnectionChanged. The later of the two
     * then closes the fragment.
     */
    private boolean resultReceived = false;
    private ProgressDialog progressDialog = null;

    /**
     * Clears the field after dismissing, so repeated calls do nothing.
     */
    private void dismissProgressDialog( )
    {
        if( progressDialog != null ) {
            progressDialog.dismiss( );
            progressDialog = null;
        }
    }

    private void showProgressDialog( )
    {
        // Any earlier dialog is dismissed first, so at most one is on screen.
        dismissProgressDialog( );
        progressDialog = new ProgressDialog( getContext( ) );
        progressDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
        progressDialog.setMessage( "検索終了処理中..." );
        // Not cancelable, so it stays up until closeFragment dismisses it.
        progressDialog.setCancelable( false );
        progressDialog.show( );
    }

    public CanonSearchFragment() {
        // Required empty public constructor
    }

    @Override
    protected void finalize( ) throws Throwable
    {
        try {
            super.finalize( );
        }
        finally {
            // In finally so the view references are dropped even if super.finalize throws.
            releaseViews( );
        }
    }

    @Override
    public void onAttach( Context context )
    {
        super.onAttach( context );

        // Emptied before a new discovery so list positions start at 0 along with the adapter rows.
        printers.clear( );
        PrinterDevice.startDiscovery( getContext( ), new PrintControlListener( )
        {
            @Override
            public void onPrinterChanged( final PrinterDevice printer )
            {
                // Discovery callbacks are moved onto the handler's thread before they touch
                // printers and the adapter.
                handler.post( new Runnable( ) {
                    @Override
                    public void run( ) {
                        PrinterItem item = new PrinterItem( printer );
                        printers.add( item );
                        // The row label is the item's toString plus its host address in
                        // parentheses. The row lands at the same index as the item in printers.
                        adapter.add( item.toString( ) + " (" + item.printer.getAddress( ).getHostAddress( ) + ")" );

                        // Sent after the item is listed. Message 1 makes ResultHandler call
                        // fetchDetails on it.
                        Message msg = handler.obtainMessage( 1, item );
                        handler.sendMessage( msg );
                    }
                } );
            }

            @Override
            public void onConnectionChanged( final boolean success )
            {
                // The first call only marks the result. A call after cancelSearch has already run
                // closes the fragment.
                if( resultReceived ) {
                    closeFragment( );
                }
                else {
                    resultReceived = true;
                }

                handler.post( new Runnable( ) {
                    @Override
                    public void run( ) {
                        hideProgressBar( );
                    }
                } );
            }
        } );
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View result = inflater.inflate( R.layout.fragment_search_printer_canon, container, false );

        if( result != null ) {
            listView = (ListView) result.findViewById( R.id.listview_searchprinter_canon );
            listView.setOnItemClickListener( new AdapterView.OnItemClickListener( ) {
                @Override
                public void onItemClick( AdapterView<?> parent, View view, int position, long id )
                {
                    if( listener != null ) {
                        // position doubles as an index into printers because rows and items are
                        // appended together.
                        listener.onPrinterSelected( printers.get( position ) );
                    }
                    // Shutdown starts only after the listener has been told of the pick.
                    cancelSearch( );
                }
            } );

            ArrayList<String> printerNames = new ArrayList<>( );
            adapter = new PrinterAdapter( getContext( ), printerNames );
            listView.setAdapter( adapter );

            progressBar = (ProgressBar)result.findViewById( R.id.progressbar_select_printer_fragment );

            // Back is consumed on both down and up, but acts only on up, so one press cancels
            // once.
            result.setOnKeyListener( new View.OnKeyListener( )
            {
                @Override
                public boolean onKey( View v, int keyCode, KeyEvent event )
                {
                    if( keyCode == KeyEvent.KEYCODE_BACK ) {
                        if( event.getAction( ) == KeyEvent.ACTION_UP ) {
                            cancelSearch( );
                        }
                        return true;
                    }
                    return false;
                }
            } );
            // The root view must hold focus to receive the back key.
            result.setFocusableInTouchMode( true );
            result.requestFocus( );
        }

        return result;
    }

    @Override
    public void onDetach( )
    {
        super.onDetach( );
        listener = null;
    }

    static private class ResultHandler extends Handler
    {
        @Override
        public void handleMessage( Message msg )
        {
            // 1 fetches details for the PrinterItem in obj, 2 initializes the printer library, and
            // any other value is ignored.
            switch( msg.what )
            {
                case 1: {
                    ((PrinterItem)msg.obj).fetchDetails( );
                    break;
                }
                case 2: {
                    PrinterDevice.initLibrary( );
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Drops listener, adapter and view references and closes any open dialog.
     */
    protected void releaseViews( )
    {
        listener = null;
        adapter = null;
        listView = null;
        progressBar = null;

        dismissProgressDialog( );
    }

    public void hideProgressBar( )
    {
        if( progressBar != null ) {
            progressBar.setVisibility( View.GONE );
        }
    }

    public void cancelSearch( )
    {
        // First call: hide the bar, show the dialog and re-initialize the library in the
        // background, then wait for onConnectionChanged to close. If that callback came first,
        // this closes immediately.
        if( resultReceived ) {
            closeFragment( );
        }
        else {
            resultReceived = true;
            hideProgressBar( );
            showProgressDialog( );

            // initLibrary runs off the calling thread; the dialog covers the wait.
            new Thread( new Runnable( ) {
                @Override
                public void run( )
                {
                    PrinterDevice.initLibrary( );
                }
            } ).start( );
        }
    }

    public void closeFragment( )
    {
        dismissProgressDialog( );
        // The dialog is dismissed before popping so none is left behind the fragment.
        getFragmentManager( ).popBackStack( );
    }

    public static CanonSearchFragment newInstance( String param1, String param2 )
    {
        CanonSearchFragment fragment = new CanonSearchFragment( );
        Bundle args = new Bundle( );
        args.putString( "param1", param1 );
        args.putString( "param2", param2 );
        fragment.setArguments( args );
        return fragment;
    }

    /**
     * Cleared again by onDetach and releaseViews.
     */
    public void setListener( PrinterSelectListener listener )
    {
        this.listener = listener;
    }
}
