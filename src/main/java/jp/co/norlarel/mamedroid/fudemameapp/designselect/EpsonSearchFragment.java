/*
 * Searches for printers through the EPrintManager instance and lets the user pick one. onAttach
 * clears the shared PrinterRegistry, registers this fragment as search listener and starts a
 * search. onFindPrinter adds each printer not yet in the registry both to the registry and as a
 * labeled row. A tap hands the registry entry at that position to PrinterPickListener, then
 * cancels the search and pops the fragment; the back key does the same without a pick. onDetach
 * unregisters the listener and cancels the search.
 */
package jp.co.norlarel.mamedroid.fudemameapp.designselect;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.epson.isv.eprinterdriver.Common.EpsPrinter;
import com.epson.isv.eprinterdriver.Ctrl.EPrintManager;
import com.epson.isv.eprinterdriver.Ctrl.ISearchPrinterListener;

import java.util.ArrayList;

import jp.co.fudemame.fudeandroid.R;

public class EpsonSearchFragment extends Fragment implements ISearchPrinterListener {

    /**
     * Receives the registry's EpsPrinter for the tapped row.
     */
    public interface PrinterPickListener
    {
        void onPrinterSelected( EpsPrinter printerItem );
    }
    private PrinterPickListener listener = null;
    private EPrintManager printManager;

    private ProgressBar progressBar = null;
    private ArrayList<String> printerNames = null;
    private PrinterAdapter adapter = null;
    private ListView listView = null;
    private ProgressDialog progressDialog = null;
    /**
     * Shared instance; its order matches the list's row order.
     */
    private PrinterRegistry printerStore = PrinterRegistry.getInstance( );

    private void dismissProgressDialog( )
    {
        if( progressDialog != null ) {
            progressDialog.dismiss( );
            progressDialog = null;
        }
    }

    public EpsonSearchFragment() {
        // Required empty public constructor
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            super.finalize();
        } finally {
            releaseViews( );
        }
    }

    @Override
    public void onAttach( Context context )
    {
        super.onAttach( context );
        this.printManager = EPrintManager.instance();
        // This search's rows start from an empty store, so row positions stay store indexes.
        this.printerStore.clear( );

        // Registered here and removed in onDetach, so results reach this fragment only while it is
        // attached.
        this.printManager.addSearchListener( this );
        this.printManager.findPrinter( 60 );
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        getArguments( );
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
                    String item = (String)(((ListView)parent).getItemAtPosition( position ));
                    if( listener != null ) {
                        // position indexes printerStore because onFindPrinter adds a row and a
                        // registry entry together.
                        listener.onPrinterSelected( printerStore.get( position ) );
                    }
                    cancelSearch( );
                }
            } );

            printerNames = new ArrayList<>( );
            adapter = new PrinterAdapter( getContext( ), printerNames );
            listView.setAdapter( adapter );
            progressBar = (ProgressBar)result.findViewById( R.id.progressbar_select_printer_fragment );
        }

        result.setOnKeyListener( new View.OnKeyListener( ) {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                if( keyCode == KeyEvent.KEYCODE_BACK ) {
                    if( event.getAction( ) == KeyEvent.ACTION_UP ) {
                        cancelSearch();
                    }
                    // Back is consumed on down and up but acts only on up.
                    return true;
                }
                return false;
            }
        } );
        // The root view needs focus to get the back key.
        result.setFocusableInTouchMode( true );
        result.requestFocus( );

        return result;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Also stops the search when the fragment is detached without cancelSearch.
        printManager.removeSearchListener( this );
        printManager.cancelFindPrinter( );
        listener = null;
    }

    @Override
    public void onFindPrinter( final EpsPrinter epsPrinter )
    {
        // indexOf returns -1 only for a printer not yet stored, so repeated reports are dropped
        // and each printer gets one row. The label is the model name followed by the location in
        // square brackets.
        if( printerStore.indexOf( epsPrinter ) == -1 ) {
            adapter.add( epsPrinter.getModelName( ) + " [" + epsPrinter.getLocation( ) + "]" );
            printerStore.add( epsPrinter );
        }
    }

    @Override
    public void onSearchBegin( )
    {
    }

    @Override
    public void onSearchFinished( int i )
    {
        hideProgressBar( );
    }

    public void hideProgressBar( )
    {
        if( progressBar != null ) {
            progressBar.setVisibility( View.GONE );
        }
    }

    public void cancelSearch( )
    {
        // The search is cancelled before the fragment is popped.
        printManager.cancelFindPrinter( );
        closeFragment( );
    }

    public void closeFragment( )
    {
        dismissProgressDialog( );
        getFragmentManager( ).popBackStack( );
    }

    public static EpsonSearchFragment newInstance( String param1, String param2 )
    {
        EpsonSearchFragment fragment = new EpsonSearchFragment( );
        Bundle args = new Bundle( );
        fragment.setArguments( args );
        return fragment;
    }

    protected void releaseViews( )
    {
        listener = null;
        listView = null;
        progressBar = null;

        dismissProgressDialog( );
    }

    public void setListener( PrinterPickListener listener )
    {
        this.listener = listener;
    }
}
