/*
 * Shows the design menu layout and passes clicks on its three buttons to the host activity.
 * onAttach requires the host to implement MenuClickListener. onActivityCreated binds the buttons
 * to this fragment. onClick forwards the clicked view unchanged, so the host tells the buttons
 * apart itself.
 */
package jp.co.norlarel.mamedroid.fudemameapp.designselect;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.fudemame.fudeandroid.R;

public class DesignTypeFragment extends Fragment implements View.OnClickListener
{

    public interface MenuClickListener
    {
        void onClick(View view);
    }

    private MenuClickListener listener;

    public static DesignTypeFragment newInstance( String param1, String param2 )
    {
        DesignTypeFragment fragment = new DesignTypeFragment( );
        Bundle args = new Bundle( );
        args.putString( "param1", param1 );
        args.putString( "param2", param2 );
        fragment.setArguments( args );
        return fragment;
    }

    protected void releaseListener( )
    {
        listener = null;
    }

    @Override
    protected void finalize( ) throws Throwable
    {
        try {
            super.finalize( );
        }
        finally {
            releaseListener( );
        }
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState )
    {
        super.onActivityCreated( savedInstanceState );
        // The buttons are looked up in the activity's views, so each id must be present there by
        // this callback.
        getActivity( ).findViewById( R.id.layout_button_create_design ).setOnClickListener( this );
        getActivity( ).findViewById( R.id.layout_button_create_blank ).setOnClickListener( this );
        getActivity( ).findViewById( R.id.layout_button_open_save_data ).setOnClickListener( this );
    }

    @Override
    public void onAttach( Context context )
    {
        super.onAttach( context );
        // Fails fast, so listener is set from attach until onDetach.
        if( context instanceof MenuClickListener ) {
            listener = (MenuClickListener) context;
        } else {
            throw new RuntimeException( context.toString( ) + " must implement OnFragmentInteractionListener" );
        }
    }

    @Override
    public void onClick( View v )
    {
        // The view goes to the host as is.
        listener.onClick( v );
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        // Inflate the layout for this fragment
        return inflater.inflate( R.layout.fragment_bunmen_menu, container, false );
    }

    @Override
    public void onDetach( )
    {
        super.onDetach( );
        // Drops the host reference once the fragment leaves it.
        listener = null;
    }
}
