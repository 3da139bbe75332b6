/*
 * Shows the play list as one expanded group of thumbnail items in a Nebula gallery inside a black
 * composite, and keeps the gallery's selection in step with the player through event-broker
 * topics. The constructor builds only the composite, createUI then builds the gallery that every
 * later method uses, and dataLoading fills it once from PlayListService. A single press on an item
 * posts that item's entity on the play-item-changed topic, and a MovieFileEntity arriving on the
 * same topic moves the selection to the matching item. Deleted-entity events remove the matching
 * item from its group.
 */
package com.brametix.player.video.composite.tabitems;

import com.brametix.core.movie.helper.MovieUtil;
import com.brametix.core.web.PlayListService;
import com.brametix.entity.AMEntity;
import com.brametix.entity.FileTypeEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.javacv.entity.TimelineEntity;
import com.brametix.model.type.ImageViewType;
import com.brametix.model.type.MediaType;
import com.brametix.nebula.gallery.AMListItemRenderer2;
import com.brametix.player.video.IAMRCPPlayer;
import com.brametix.player.video.composite.IPlayerTabComposite;
import com.brametix.resource.fonts.AMFontType;
import com.brametix.resource.fonts.AMFonts;
import com.brametix.ui.AMColor;
import com.brametix.ui.GUIHelper;
import com.brametix.util.ImageUtil;
import com.brametix.util.TimeUtils;
import com.brametix.util.Utils;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;
import jakarta.inject.Inject;

import java.util.List;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.nebula.widgets.gallery.DefaultGalleryGroupRenderer;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public class PlayListGalleryComp_old implements IPlayerTabComposite {

	Composite mainComposite;
	@Inject
	private IEventBroker eventBroker;
	
	protected Gallery gallery;
	IAMRCPPlayer mainPlayer;
	/**
	 * Set to true at the end of dataLoading and never set back to false here, so every later
	 * dataLoading call returns at once.
	 */
	private boolean isLoaded = false;
	
	/**
	 * Until createUI runs, gallery is null and the composite has no layout.
	 */
	public PlayListGalleryComp_old(IAMRCPPlayer mainPlayer,Composite parent, int style) {
		mainComposite = new Composite(parent, style);
		mainComposite.setBackground(AMColor.COLOR_BLACK);
		this.mainPlayer = mainPlayer;
	}
	
	@PostConstruct
	public void createUI(){
		GridLayoutFactory.fillDefaults().spacing(0, 0).margins(0, 0).numColumns(1).applyTo(mainComposite);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		mainComposite.setLayoutData(data);

		Color backColor = AMColor.getDark_BackgroundColor40_42_58();
		
		gallery = new Gallery(mainComposite, SWT.V_SCROLL | SWT.NO_BACKGROUND);
		gallery.setBackground(backColor);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(gallery);
		// The group renderer lays items out in fixed 400 by 90 cells, and auto margin spreads any
		// spare width between columns.
		DefaultGalleryGroupRenderer gr = new DefaultGalleryGroupRenderer();
		
		gr.setMinMargin(1);
		gr.setItemHeight(90);
		gr.setItemWidth(400);
		gr.setAutoMargin(true);
		gallery.setGroupRenderer(gr);

		
		// The item renderer draws the three text columns that dataLoading sets on each item: name,
		// description and running time.
		AMListItemRenderer2 ir = new AMListItemRenderer2();
		ir.setDescriptionColor(AMColor.getDark_FontColor_193_170_108());
		ir.setDescription2Color(AMColor.COLOR_DARK_CYAN);
		ir.setForegroundColor(AMColor.COLOR_WHITE);
		
		gallery.setItemRenderer(ir);
		gallery.addMouseListener(new MouseListener(){

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				
			}

			@Override
			public void mouseDown(MouseEvent e) {
				// Reads the gallery's current selection rather than the item under the pointer. An
				// empty selection or an item with no data posts nothing.
				GalleryItem [] selection = gallery.getSelection();
				if( selection == null || selection.length < 1){
					return;
				}
				GalleryItem item = selection[0];
				AMEntity entity = (AMEntity) item.getData();
				if( entity == null ){
					return;
				}
				int count = e.count;
				// Only a first press posts, so the second press of a double click does not post
				// the same item again.
				if( count==1 ){
					eventBroker.post("TOPIC_BRAMETIX/Player/PLAY_ITEM_CHANGED", entity);
				}
			}

			@Override
			public void mouseUp(MouseEvent e) {

			}
			
		});
		
	}
	
	/**
	 * The UI event topic delivers the payload on the UI thread, so the selection can be changed
	 * here directly.
	 */
	@Inject
	@Optional
	public void currentPlayerItemChanged(@UIEventTopic("TOPIC_BRAMETIX/Player/PLAY_ITEM_CHANGED")MovieFileEntity currentMovieFile){
		selectionCurrentItem(currentMovieFile);
	}

	/**
	 * Walks each group and then its items, compares the entities with equals, and selects only the
	 * matching item. The break leaves the current group's loop after the first match.
	 */
	private void selectionCurrentItem(MovieFileEntity currentMovieFile) {
		if( gallery.isDisposed() == false) {
			for( GalleryItem group : gallery.getItems() ) {
				for( GalleryItem item : group.getItems() ) {
					if( item.isDisposed())
						continue;
					
					AMEntity itemEntity = (AMEntity) item.getData();
					if( itemEntity.equals(currentMovieFile) ) {
						GalleryItem [] selItems = new GalleryItem[1];
						selItems[0] = item;
						gallery.setSelection(selItems);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Each item's image is disposed before the items are removed. This is because removeAll and
	 * clearAll act on the items and are not shown to dispose their images.
	 */
	protected void galleryClear(){
		if( gallery.isDisposed() == false) {
			for( GalleryItem group : gallery.getItems() ) {
				for( GalleryItem item : group.getItems() ) {
					Image image = item.getImage();
					if( image != null && !image.isDisposed()) {
						image.dispose();
					}
				}
			}
			gallery.removeAll();
			gallery.clearAll(true);
		}
	}
	
	/**
	 * Items are matched by equals on their data, read as a FileTypeEntity. The return stops after
	 * the first match, so at most one item is removed per event.
	 */
	@Inject
	@Optional
	public void removeGalleryItem(@UIEventTopic("TOPIC_BRAMETIX/DELETED_ENTITYITEM")FileTypeEntity entity){
		for( GalleryItem group : gallery.getItems() ) {
			for( GalleryItem item : group.getItems() ) {
				if( item.isDisposed())
					continue;
				
				FileTypeEntity itemEntity = (FileTypeEntity) item.getData();
				if( itemEntity.equals(entity) ) {
					removeItem(item);
					return;
				}
			}
		}
	}
	
	/**
	 * An item inside a group is removed through the group's index, and a top-level item through
	 * the gallery's index. An index of -1 means the item was not found, and then nothing is
	 * removed.
	 */
	private void removeItem(GalleryItem item) {
		GalleryItem parent = item.getParentItem();
		if( parent != null ) {
			int index = parent.indexOf(item);
			if( index != -1 ) {
				parent.remove(index);
			}
		}else {
			int index = gallery.indexOf(item);
			if( index != -1 ) {
				gallery.remove(index);
			}
		}
		
	}

	@Override
	public void dataLoading(AMEntity changeItem) {
		
		// changeItem is not read, so the list loaded on the first call stays until this object is
		// recreated.
		if( isLoaded )
			return;
		
		// The list is fetched before the gallery is cleared.
		List<AMEntity> list  = PlayListService.getInstance().getAllPlayList();
		
		galleryClear();
		
		GalleryItem group = new GalleryItem(gallery, SWT.NONE);
		group.setBackground(AMColor.getColor(90, 90, 90));
		group.setForeground(AMColor.getColor(250, 250,250));
		Font boldFont = AMFonts.getDefaultBoldFont();
		group.setFont(boldFont);
		group.setText("현재 재생 목록");
		group.setExpanded(true);
		
		for (AMEntity entity : list) {
			GalleryItem item = new GalleryItem(group, SWT.NONE);
			Image itemImage = null;
			String displayName = "";
			String description = "";
			String runningTime = "";
			
			// Adult media shows its part number and other media its title. A non-empty release
			// date is appended in parentheses, so a title and a date give "title (date)".
			if( entity instanceof MovieFileEntity myFile) {
				itemImage = MovieUtil.getMovieFileImage(myFile, ImageViewType.CoverAndThumb, item);
				displayName = myFile.getFileName();
				if( MediaType.Adult.name().equals(myFile.getMediaType())) {
					description = Utils.safeString(myFile.getPartNo());
				}else {
					description = Utils.safeString(myFile.getTitle());	
				}
				
				if( Utils.isNotEmpty(myFile.getReleasedDate())) {
					description +=" ("+myFile.getReleasedDate()+")";
				}
				
				myFile.getVideoLengthFile();
				
				// The video length is taken as a number of seconds; intValue drops any fraction. A
				// length not known yet leaves the running time empty.
				if( myFile.getVideoLengthFile() != null ) {
					runningTime = TimeUtils.secondToFormatTime(myFile.getVideoLengthFile().intValue());
				}
				
			}else if( entity instanceof TimelineEntity tEntity ){
				itemImage = ImageUtil.toSWTImage(tEntity.getImageData());
				displayName = tEntity.getDisplayName();
			}
			
			// Items whose image comes back null are shown without a thumbnail.
			if( itemImage != null ) {
				item.setImage(itemImage);
				GUIHelper.addDisposer(item, itemImage);
			}
			item.setData(entity);
			item.setText(0, displayName );
			
			// The trim removes the leading space that is left when the part number or title is
			// empty but a date was appended.
			item.setText(1, description.trim() );
			item.setText(2, runningTime );
			item.setFont(AMFonts.getFont(AMFontType.Serif));
			
		}
		
		// After a reload, the movie the player is currently playing is selected again.
		selectionCurrentItem(mainPlayer.getPlayMovieFile());
		
		isLoaded = true;
	}
	

	
	@Override
	public Composite getControl() {
		return mainComposite;
	}

	@PreDestroy
	public void destroy() {
		if (!mainComposite.isDisposed())
			mainComposite.dispose();
		
		if( !gallery.isDisposed() ) {
			gallery.clearAll();
		}
		
	}
	
}
