/*
 * Shows a fixed list of year content categories and reports the picked one to the host activity.
 * onAttach requires the host to implement CategoryFragment.CategorySelectListener. onCreateView
 * builds CategoryItem entries in code, binds them through CategoryAdapter, and forwards a tapped
 * item's name, title and description. Premium builds list only the first entry; other builds list
 * four.
 */
package jp.co.norlarel.mamedroid.fudemameapp.designselect;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.ArrayList;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.util.EditorUtils;

public class YearSelectFragment extends Fragment
{
    private CategoryFragment.CategorySelectListener listener = null;
    ListView listView = null;

    protected void releaseViews( )
    {
        listener = null;
        listView = null;
    }

    public YearSelectFragment( )
    {
        // Required empty public constructor
    }

    @Override
    protected void finalize( ) throws Throwable
    {
        try {
            super.finalize( );
        }
        finally {
            releaseViews( );
        }
    }

    @Override
    public void onAttach( Context context )
    {
        super.onAttach( context );

        // Fails fast, so listener is set from attach until onDetach.
        if( context instanceof CategoryFragment.CategorySelectListener ) {
            listener = (CategoryFragment.CategorySelectListener) context;
        } else {
            throw new RuntimeException( context.toString( ) + " must implement OnFragmentInteractionListener" );
        }
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View v = inflater.inflate( R.layout.fragment_select_category, container, false );

        listView = (ListView) v.findViewById( R.id.listview_category_items );

        listView.setOnItemClickListener( new AdapterView.OnItemClickListener( ) {
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id )
            {
                // The adapter holds CategoryItem objects, so the row casts back to the item added
                // at that position.
                CategoryItem item = ( CategoryItem ) ( ( ListView ) parent ).getItemAtPosition( position );
                if( listener != null ) {
                    listener.onCategorySelected( item.getName( ), item.getTitle( ), item.getDescription( ) );
                }
            }
        } );

        // The list is built synchronously below, so the loading indicator is hidden at once.
        FrameLayout p = ( FrameLayout ) v.findViewById( R.id.layout_select_category_fragment_progressbar );
        p.setVisibility( View.GONE );

        ArrayList< CategoryItem > itemList = new ArrayList<>( );
        CategoryItem item = null;
        // サブカテゴリを構築

        item = new CategoryItem( );
        // Every entry shares the name c_id_year; only title and description tell entries apart for
        // the host.
        item.setName( "c_id_year" );
        item.setTitle( "2022(寅年)コンテンツ" ); // title
        item.setDescription( "IS_PURCHASED_Contents_2022" );
        itemList.add( item );

        // Non-premium builds add three more entries after the first, in the order shown.
        if( !EditorUtils.isPremiumBuild(this.getContext())) {

            item = new CategoryItem( );
            item.setName( "c_id_year" );
            item.setTitle( "2021(丑年)コンテンツ" ); // title
            item.setDescription( "IS_PURCHASED_Contents_2021" );
            itemList.add( item );

            item = new CategoryItem( );
            item.setName( "c_id_year" );
            item.setTitle( "2020(子年)コンテンツ" ); // title
            item.setDescription( "IS_PURCHASED_Contents_2020" );
            itemList.add( item );

            item = new CategoryItem( );
            item.setName( "c_id_year" );
            item.setTitle( "2019(亥年)コンテンツ" ); // title
            item.setDescription( "IS_PURCHASED_Contents_2019" );

            itemList.add( item );
        }

        CategoryAdapter adapter = new CategoryAdapter( getContext( ), itemList );
        listView.setAdapter( adapter );

        return v;
    }

    @Override
    public void onDetach( )
    {
        super.onDetach( );
        // Drops the host reference once the fragment leaves it.
        listener = null;
    }

    public static YearSelectFragment newInstance( String param1, String param2 )
    {
        YearSelectFragment fragment = new YearSelectFragment( );
        Bundle args = new Bundle( );
        args.putString( "param1", param1 );
        args.putString( "param2", param2 );
        fragment.setArguments( args );
        return fragment;
    }
}
