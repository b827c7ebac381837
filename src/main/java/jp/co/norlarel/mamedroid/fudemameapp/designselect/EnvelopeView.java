/*
 * Lays out the six address parts of an envelope face held in AddressView's items. updateItems
 * reloads stored zip data and the AttractSettings modes on every call. It then walks the first six
 * items, identifies each part from its renderer's layer, and gives it hard-coded bounds. Bounds
 * and text layout are refreshed separately, under updateBounds and updateLayout. szip, saddr and
 * sname run the same steps as zip, addr and name, but pass true to the builders where those pass
 * false.
 */
package jp.co.norlarel.mamedroid.fudemameapp.designselect;

import android.content.Context;
import android.graphics.Rect;

import jp.co.norlarel.collection.Bounds;
import jp.co.norlarel.gdi.font.MrnDrawString;
import jp.co.norlarel.mamedroid.fudemameapp.atena.view.AddressView;
import jp.co.norlarel.mamedroid.fudemameapp.atena.view.EnvelopeLayoutView;
import jp.co.norlarel.mamedroid.fudemameapp.atena.view.RubyTextRenderer;
import jp.co.norlarel.mamedroid.fudemameapp.common.layout.LayoutGroup;
import jp.co.norlarel.mamedroid.fudemameapp.storage.AttractSettings;
import jp.co.norlarel.mamedroid.fudemameapp.storage.DataManager2;
import jp.co.norlarel.mamedroid.fudemameapp.storage.ObjectStore;

/**
 * Envelope address view. It places six parts at fixed page coordinates chosen by enabled (portrait),
 * fontVertical and flipped.
 */
class EnvelopeView extends AddressView
{
    public EnvelopeView( Context context, Rect page, Rect attachDocument, float scale, boolean laser )
    {
        super( context, page, attachDocument, scale, laser );
    }

    @Override
    public void updateItems( boolean updateBounds, boolean updateLayout )
    {
        // Nothing changes until both pageRect and viewRect are non-empty; until then, parts
        // keep their previous bounds and layout.
        if( pageRect.isEmpty( ) || viewRect.isEmpty( ) ) {
            return;
        }

        // ジップデータを読み込む
        final ObjectStore s = new ObjectStore( getContext( ) );
        s.setDataType( ObjectStore.DataType.zipData );
        s.load( );

        final DataManager2 manager = new DataManager2( getContext( ) );
        manager.repository = new AttractSettings( );
        manager.load( );

        // Mode A and mode B end up as the layer of the item found by getDIndex in the name and
        // sname layouts.
        selectedIndex = manager.repository.getModeA( );
        selectedIndex2 = manager.repository.getModeB( );

        // Only indexes 0 to 5 are read, so items needs at least six entries. Null entries, and
        // renderers whose part matches none of the six branches, keep their old state.
        for( int i = 0; i < 6; i++ ) {
            final RubyTextRenderer renderer = (RubyTextRenderer) items.get( i );
            if( renderer != null ) {
                // Part layers are numbered from 10000, so subtracting it gives the AddressPart
                // ordinal. For example, a layer of 10000 + zip.ordinal() takes the zip branch.
                int dataType = renderer.getLayer( ) - 10000;

                if( dataType == EnvelopeLayoutView.AddressPart.zip.ordinal( ) ) {
                    final Bounds rect;
                    // The rectangle depends on enabled and fontVertical, even though the postal
                    // code is always laid out horizontally.
                    if( enabled ) {
                        if( fontVertical ) {
                            rect = new Bounds( 437, 118, 483, 88 );
                        } else {
                            rect = new Bounds( 438, 115, 486, 91 );
                        }
                    }
                    else {
                        if( fontVertical ) {
                            rect = new Bounds( 435, 118, 483, 88 );
                        } else {
                            rect = new Bounds( 435, 115, 486, 91 );
                        }
                    }
                    // 反転時の位置補正
                    if( flipped ) {
                        if( enabled ) {
                            rect.left -= 10;
                        }
                        else {
                            rect.left -= 10;
                            rect.top -= 10;
                        }
                    }

                    if( updateBounds ) {
                        // The postal-code parts add the renderer's anchor to the corner. addr and
                        // name are placed at rect.toPoint() without it.
                        renderer.setPosition( rect.left + renderer.getAnchor( ).x, rect.top + renderer.getAnchor( ).y );
                        renderer.setItemSize( rect.width, rect.height );
                    }
                    if( updateLayout ) {
                        // buildNameLayout can return null, hence the guard before the title's
                        // renderer is replaced with an MrnDrawString on ocrDrawer.
                        renderer.textBlock = buildNameLayout( rect, false );
                        if( renderer.textBlock != null ) {
                            renderer.textBlock.title.renderer = new MrnDrawString( ocrDrawer );
                        }
                        // Postal codes are always laid out horizontally, even when fontVertical
                        // is set.
                        renderer.vertical = false;
                    }
                }
                else if( dataType == EnvelopeLayoutView.AddressPart.addr.ordinal( ) ) {
                    // 縦または横
                    final Bounds rect;
                    // Only fontVertical picks this rectangle; enabled and flipped play no part for
                    // the address.
                    if( fontVertical ) { // 縦
                        rect  = new Bounds( 736, 256, 187, 952 );
                    }
                    else {
                        rect  = new Bounds( 275, 512, 640, 134 );
                    }
                    if( updateBounds ) {
                        renderer.setPositionPoint( rect.toPoint( ) );
                        renderer.setItemSize( rect.width, rect.height );
                    }
                    if( updateLayout ) {
                        renderer.textBlock = buildAddressLayout( rect, false );
                        renderer.vertical = fontVertical;
                    }
                }
                else if( dataType == EnvelopeLayoutView.AddressPart.name.ordinal( ) ) {
                    // 縦または横
                    final Bounds rect;
                    if( fontVertical ) { // 縦
                        rect = new Bounds( 362, 293, 353, 912 );
                    }
                    else {
                        rect = new Bounds( 316, 654, 599, 201 );
                    }
                    if( updateBounds ) {
                        renderer.setPositionPoint( rect.toPoint( ) );
                        renderer.setItemSize( rect.width, rect.height );
                    }
                    if( updateLayout ) {
                        LayoutGroup list = createLayout( rect, false );

                        // getDIndex gives -1 when the layout has no such item. Otherwise that
                        // item's layer takes mode A.
                        int index = getDIndex( false );
                        if( index != -1 ) {
                            list.items.get( index ).layer = selectedIndex;
                        }

                        renderer.textBlock = list;
                        renderer.vertical = fontVertical;
                    }
                }
                else if( dataType == EnvelopeLayoutView.AddressPart.szip.ordinal( ) ) {
                    // 郵便番号(送り主)
                    final Bounds rect;
                    // Both fontVertical branches give the same bounds, so only enabled decides
                    // here.
                    if( enabled ) {
                        if( fontVertical ) {
                            rect = new Bounds( 55, 1223, 291, 68 );
                        }
                        else {
                            rect = new Bounds( 55, 1223, 291, 68 );
                        }
                    }
                    else {
                        if( fontVertical ) {
                            rect = new Bounds( 58, 1385, 290, 63 );
                        }
                        else {
                            rect = new Bounds( 58, 1385, 290, 63 );
                        }
                    }

                    // 反転時の位置補正
                    if( flipped ) {
                        if( enabled ) {
                            rect.left -= 10;
                        }
                        else {
                            rect.left += 10;
                            rect.top -= 5;

                            rect.left -= 20;
                            rect.top -= 15;

                            rect.top += 20;
                        }
                    }

                    if( updateBounds ) {
                        renderer.setPosition( rect.left + renderer.getAnchor( ).x, rect.top + renderer.getAnchor( ).y );
                        renderer.setItemSize( rect.width, rect.height );
                    }
                    if( updateLayout ) {
                        renderer.textBlock = buildNameLayout( rect, true );
                        if( renderer.textBlock != null ) {
                            renderer.textBlock.title.renderer = new MrnDrawString( ocrDrawer );
                        }
                        renderer.vertical = false;
                    }
                }
                else if( dataType == EnvelopeLayoutView.AddressPart.saddr.ordinal( ) ) {
                    // 住所(送り主)
                    // 縦または横
                    final Bounds rect;
                    // As with addr, only fontVertical picks the bounds.
                    if( fontVertical ) { // 縦
                        rect = new Bounds( 217, 621, 85, 590 );
                    }
                    else {
                        rect = new Bounds( 428, 1004, 487, 88 );
                    }
                    if( updateBounds ) {
                        renderer.setPositionPoint( rect.toPoint( ) );
                        renderer.setItemSize( rect.width, rect.height );
                    }
                    if( updateLayout ) {
                        renderer.textBlock = buildAddressLayout( rect, true );
                        renderer.vertical = fontVertical;
                    }
                }
                else if( dataType == EnvelopeLayoutView.AddressPart.sname.ordinal( ) ) {
                    final Bounds rect;
                    // 縦または横
                    if( fontVertical ) { // 縦
                        rect = new Bounds( 58, 660, 151, 548 );
                    }
                    else {
                        rect = new Bounds( 489, 1102, 426, 122 );
                    }
                    if( updateBounds ) {
                        renderer.setPositionPoint( rect.toPoint( ) );
                        renderer.setItemSize( rect.width, rect.height );
                    }
                    if( updateLayout ) {
                        LayoutGroup list = createLayout( rect, true );

                        // Same as name, but the item takes mode B.
                        int index = getDIndex( true );
                        if( index != -1 ) {
                            list.items.get( index ).layer = selectedIndex2;
                        }

                        renderer.textBlock = list;
                        renderer.vertical = fontVertical;
                    }
                }
            }
        }
    }

}
