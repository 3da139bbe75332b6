/*
 * Builds an SWT tab panel that shows the movie file the player is currently playing: a strip with
 * cover and thumbnail images, a collapsible basic-info group with a ten-star personal rating, and
 * a collapsible file-info group with a delete action. The constructor builds the whole widget tree
 * once through createUI, which calls createInfoComp and then createFileInfoComp, and every text
 * field starts empty. dataLoading reads the current file from the player, stores it in the entity
 * field and fills each field and image from it. The rating and reset handlers read that same field
 * and write the user's rating back to the movie-file database. This panel creates the images shown
 * in the two image labels and frees each one when it is replaced or when its label is disposed.
 */
package com.brametix.player.video.composite.tabitems;

import com.brametix.dbs.AMDB;
import com.brametix.entity.AMEntity;
import com.brametix.entity.IFileEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.MyGroupEntity;
import com.brametix.model.type.MediaType;
import com.brametix.nls.movie.MovieMessages;
import com.brametix.player.video.IAMRCPPlayer;
import com.brametix.player.video.composite.IPlayerTabComposite;
import com.brametix.player.video.helper.DesignHelper;
import com.brametix.resource.AMImages;
import com.brametix.resource.fonts.AMFonts;
import com.brametix.ui.AMColor;
import com.brametix.ui.theme.ThemeUtil;
import com.brametix.util.ImageUtil;
import com.brametix.util.Utils;

import jakarta.annotation.PreDestroy;

import java.io.ByteArrayInputStream;
import java.text.DecimalFormat;
import java.util.List;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.nebula.widgets.chips.Chips;
import org.eclipse.nebula.widgets.opal.commons.SWTGraphicUtil;
import org.eclipse.nebula.widgets.opal.starrating.StarRating;
import org.eclipse.nebula.widgets.opal.titledseparator.TitledSeparator;
import org.eclipse.nebula.widgets.pgroup.FormGroupStrategy;
import org.eclipse.nebula.widgets.pgroup.PGroup;
import org.eclipse.nebula.widgets.pgroup.TwisteToggleRenderer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class MediaInfoComp_old implements IPlayerTabComposite{
	/**
	 * Root of the panel. getControl hands it to the host, and preDestroy disposes it.
	 */
	Composite mainComposite;
	private IEventBroker eventBroker;
	IAMRCPPlayer mainPlayer;
	/**
	 * The file loaded by the last dataLoading call. It is null before the first load or when the
	 * player has no current file, and then both rating handlers skip the database write.
	 */
	IFileEntity entity;
	Composite imageComp;
	Label cover;
	Label thumbnail;
	/**
	 * Kept as a field because dataLoading changes this caption according to the file's media type.
	 */
	Label makerLbl;
	Text partNoText;
	Text releasedDateText;
	Text makerText;
	Text labelText;
	
	Text titleText;
	StyledText descText;
	Text actorText;
	Text cateText;
	Text myTagText;
	Text myGroupText;
	/**
	 * Star rating widget. The reset chip, its own selection handler and dataLoading all read or
	 * set it.
	 */
	StarRating sr;
	
	Text fileNameText;
	Text folderText;
	Text fileDateText;
	Text fileSizeText;
	Text codecText;
	
	
	/*
	 * constructor
	 */
	public MediaInfoComp_old(IAMRCPPlayer mainPlayer, Composite parent, int style, IEventBroker eventBroker){
		// The root composite must exist before createUI runs, because createUI applies the layout
		// to it and parents every group to it.
		mainComposite = new Composite(parent, style);
		this.mainPlayer = mainPlayer;
		this.eventBroker = eventBroker;
		createUI();
	}
	
	/*
	 * outer UI
	 */
	public void createUI(){		
		// A single column stacks the image strip, the basic-info group and the file-info group
		// vertically, in the order they are created.
		GridLayoutFactory.fillDefaults().margins(0,0).numColumns(1).applyTo(mainComposite);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		mainComposite.setLayoutData(data);
		
		imageComp = new Composite(mainComposite, SWT.NONE);
		
		if(ThemeUtil.isDarkTheme()){
			mainComposite.setBackground(AMColor.getDark_BackgroundColor64_64_64());
			imageComp.setBackground(AMColor.getDark_BackgroundColor64_64_64());
			// INHERIT_DEFAULT makes child widgets draw on the dark parent background instead of
			// their own default background.
			mainComposite.setBackgroundMode(SWT.INHERIT_DEFAULT);
			imageComp.setBackgroundMode(SWT.INHERIT_DEFAULT);
		}
		
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(2).applyTo(imageComp);
		// The fixed height hint of 190 reserves room for the separator row plus the images, which
		// dataLoading scales to a height of 150.
		GridDataFactory.fillDefaults().hint(SWT.DEFAULT, 190).grab(true, false).applyTo(imageComp);
		
		TitledSeparator sep1 = new TitledSeparator(imageComp, SWT.NONE);
		// The separator spans both columns, so the cover and thumbnail labels sit side by side in
		// the row below it.
		GridDataFactory.fillDefaults().span(2,-1).grab(true, false).applyTo(sep1);
		sep1.setText("커버/썸네일");
		
		cover = new Label(imageComp, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true,true).applyTo(cover);
		
		thumbnail = new Label(imageComp, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true,true).applyTo(thumbnail);
		
		// The call order sets the vertical order: both groups are appended to mainComposite after
		// imageComp.
		createInfoComp();
		createFileInfoComp();
	}
	
	/*
	 * inner UI - basic info
	 */
	public void createInfoComp(){
		PGroup basicGroup = new PGroup(mainComposite, SWT.SMOOTH);
		basicGroup.setFont(AMFonts.getSmallBoldFont());
		basicGroup.setText(MovieMessages.Basic_info);
		basicGroup.setImage(AMImages.Movie.getImage());
		// The form strategy and twist toggle renderer let the user collapse and expand the group
		// by its header.
		basicGroup.setStrategy(new FormGroupStrategy(basicGroup));
		basicGroup.setToggleRenderer(new TwisteToggleRenderer());
		
		GridLayoutFactory.fillDefaults().margins(0,0).numColumns(2).applyTo(basicGroup);
		GridDataFactory.fillDefaults().grab(true,false).applyTo(basicGroup);

		Group myRateGroup = new Group(basicGroup, SWT.NONE);
		GridLayoutFactory.fillDefaults().spacing(0, 0).margins(0,0).numColumns(2).applyTo(myRateGroup);
		myRateGroup.setText("나의 평가(관심작품)");
		// The rating row spans both columns, so the caption/value rows that follow start in the
		// first column.
		GridDataFactory.fillDefaults().span(2,1).grab(true, false).applyTo(myRateGroup);

		// A push chip labelled "0" that serves as the reset-to-zero button for the rating.
		Chips resetBtn = new Chips(myRateGroup, SWT.PUSH);
		resetBtn.setChipsBackground(AMColor.getColor(120, 97, 73));
		resetBtn.setPushedStateBackground(AMColor.getColor(120, 97, 73));
		resetBtn.setForeground(AMColor.getColor(220, 220, 220));
		GridDataFactory.fillDefaults().hint(30, SWT.DEFAULT).grab(false, false).applyTo(resetBtn);
		resetBtn.setText("0");
		resetBtn.addSelectionListener(new SelectionListener(){
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The reset only acts when the rating is above zero, so pressing it at zero writes
				// nothing. Example: at 7 stars it sets the widget to 0, redraws it, stores myRate
				// 0 on the entity and saves it.
				int myRate = sr.getCurrentNumberOfStars();
				if( myRate > 0 ){
					sr.setCurrentNumberOfStars(0);
					sr.redraw();
					if(entity != null){
						// The cast holds because dataLoading assigns entity from getPlayMovieFile,
						// which returns a MovieFileEntity.
						MovieFileEntity mEntity = (MovieFileEntity) entity;
						mEntity.setMyRate(0);	
						try {
							AMDB.getMovieFileDB().updateMovieInfoByMovieFile(mEntity);
						} catch (Exception ex) {
							ex.printStackTrace();
						}	
					}
				}				
			}			
		});

		// The reset listener above refers to sr before this line assigns it. That works because
		// the listener only runs on a click, after createInfoComp has finished.
		sr = new StarRating(myRateGroup, SWT.NONE);
		sr.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, false));
		sr.setSizeOfStars(StarRating.SIZE.SMALL);
		// Ratings therefore range from 0 to 10 stars.
		sr.setMaxNumberOfStars(10);
		sr.addSelectionListener(new SelectionListener(){
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Each star click saves the new count at once. Nothing is saved while no file has
				// been loaded.
				int myRate = sr.getCurrentNumberOfStars();
				if(entity != null){
					MovieFileEntity mEntity = (MovieFileEntity) entity;
					mEntity.setMyRate(myRate);	
					try {
						AMDB.getMovieFileDB().updateMovieInfoByMovieFile(mEntity);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}	
			}			
		});
		
		// The fixed caption width keeps all captions in an aligned first column, with the values
		// stretching in the second column.
		int label_width = 75;

		// Each row adds a caption label and then a read-only value field. With two columns, each
		// pair forms one row in creation order.
		Label lbl2 = new Label(basicGroup, SWT.NONE);
		lbl2.setText("파트번호");
		GridDataFactory.fillDefaults().align(SWT.BEGINNING,SWT.CENTER).hint(label_width, SWT.DEFAULT).grab(false, false).applyTo(lbl2);

		partNoText = new Text(basicGroup, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().hint(SWT.DEFAULT, SWT.DEFAULT).grab(true, false).applyTo(partNoText);
		partNoText.setText("");
		
		lbl2 = new Label(basicGroup, SWT.NONE);
		lbl2.setText("타이틀");
		GridDataFactory.fillDefaults().align(SWT.BEGINNING,SWT.CENTER).hint(label_width, SWT.DEFAULT).grab(false, false).applyTo(lbl2);
		
		// Multi-line, wrapping and scrollable, with a height hint of 30, so long titles stay
		// readable without growing the group.
		titleText = new Text(basicGroup, SWT.BORDER | SWT.READ_ONLY | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		GridDataFactory.fillDefaults().grab(true, false).hint(SWT.DEFAULT, 30)
		.applyTo(titleText);
		titleText.setText("");

		lbl2 = new Label(basicGroup, SWT.NONE);
		lbl2.setText("출시일");
		GridDataFactory.fillDefaults().align(SWT.BEGINNING,SWT.CENTER).hint(label_width, SWT.DEFAULT).grab(false, false).applyTo(lbl2);

		releasedDateText = new Text(basicGroup, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true,false).hint(SWT.DEFAULT, SWT.DEFAULT)
		.applyTo(releasedDateText);
		releasedDateText.setText("");
				
		makerLbl = new Label(basicGroup, SWT.NONE);
		makerLbl.setText("스튜디오");
		GridDataFactory.fillDefaults().align(SWT.BEGINNING,SWT.CENTER).hint(label_width, SWT.DEFAULT).grab(false, false).applyTo(makerLbl);

		makerText = new Text(basicGroup, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).hint(SWT.DEFAULT, SWT.DEFAULT)
		.applyTo(makerText);
		makerText.setText("");

		
		lbl2 = new Label(basicGroup, SWT.NONE);
		lbl2.setText("라벨");
		GridDataFactory.fillDefaults().align(SWT.BEGINNING,SWT.CENTER).hint(label_width, SWT.DEFAULT).grab(false, false).applyTo(lbl2);
		
		labelText = new Text(basicGroup, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).hint(SWT.DEFAULT, SWT.DEFAULT)
		.applyTo(labelText);
		labelText.setText("");
				

		lbl2 = new Label(basicGroup, SWT.NONE);
		lbl2.setText("배우");
		GridDataFactory.fillDefaults().align(SWT.BEGINNING,SWT.CENTER).hint(label_width, SWT.DEFAULT).grab(false, false).applyTo(lbl2);

		actorText = new Text(basicGroup, SWT.BORDER | SWT.READ_ONLY | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		GridDataFactory.fillDefaults().grab(true, false).hint(SWT.DEFAULT, 30)
		.applyTo(actorText);
		actorText.setText("");
		
		lbl2 = new Label(basicGroup, SWT.NONE);
		lbl2.setText("분류");
		GridDataFactory.fillDefaults().align(SWT.BEGINNING,SWT.CENTER).hint(label_width, SWT.DEFAULT).grab(false, false).applyTo(lbl2);

		cateText = new Text(basicGroup, SWT.BORDER | SWT.READ_ONLY | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		GridDataFactory.fillDefaults().grab(true, false).hint(SWT.DEFAULT, 30)
		.applyTo(cateText);
		cateText.setText("");
		
		lbl2 = new Label(basicGroup, SWT.NONE);
		lbl2.setText("나의태그");
		GridDataFactory.fillDefaults().align(SWT.BEGINNING,SWT.CENTER).hint(label_width, SWT.DEFAULT).grab(false, false).applyTo(lbl2);
		
		myTagText = new Text(basicGroup, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).hint(SWT.DEFAULT, SWT.DEFAULT)
		.applyTo(myTagText);
		myTagText.setText("");
		
		lbl2 = new Label(basicGroup, SWT.NONE);
		lbl2.setText("컬렉션");
		GridDataFactory.fillDefaults().align(SWT.BEGINNING,SWT.CENTER).hint(label_width, SWT.DEFAULT).grab(false, false).applyTo(lbl2);
		
		myGroupText = new Text(basicGroup, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).hint(SWT.DEFAULT, SWT.DEFAULT)
		.applyTo(myGroupText);
		myGroupText.setText("");
		
		lbl2 = new Label(basicGroup, SWT.NONE);
		lbl2.setText("설명");
		GridDataFactory.fillDefaults().align(SWT.BEGINNING,SWT.CENTER).hint(label_width, SWT.DEFAULT).grab(false, false).applyTo(lbl2);
		
		// A StyledText rather than a Text, because dataLoading applies HTML-style formatting to
		// it.
		descText = new StyledText(basicGroup, SWT.BORDER | SWT.READ_ONLY | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		GridDataFactory.fillDefaults().grab(true, false).hint(SWT.DEFAULT, 60)
		.applyTo(descText);
		descText.setText("");
	}
	
	/*
	 * inner UI - file info
	 */
	public void createFileInfoComp(){
		PGroup fileGroup = new PGroup(mainComposite, SWT.SMOOTH);
		fileGroup.setFont(AMFonts.getSmallBoldFont());
		fileGroup.setText("파일 정보");
		fileGroup.setImage(AMImages.Movie_File.getImage());
		fileGroup.setStrategy(new FormGroupStrategy(fileGroup));
		fileGroup.setToggleRenderer(new TwisteToggleRenderer());
		
		GridLayoutFactory.fillDefaults().margins(0,0).numColumns(2).applyTo(fileGroup);
		GridDataFactory.fillDefaults().grab(true,false).applyTo(fileGroup);

		
		// The same width as in the basic group, so the captions of both groups line up.
		int label_width = 75;

		Label lbl = new Label(fileGroup, SWT.NONE);
		lbl.setText("파일명");
		GridDataFactory.fillDefaults().align(SWT.BEGINNING,SWT.CENTER).hint(label_width, SWT.DEFAULT).grab(false, false).applyTo(lbl);

		fileNameText = new Text(fileGroup, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().hint(SWT.DEFAULT, SWT.DEFAULT).grab(true, false).applyTo(fileNameText);
		fileNameText.setText("");
		
		lbl = new Label(fileGroup, SWT.NONE);
		lbl.setText("폴더 위치");
		GridDataFactory.fillDefaults().align(SWT.BEGINNING,SWT.CENTER).hint(label_width, SWT.DEFAULT).grab(false, false).applyTo(lbl);
		
		folderText = new Text(fileGroup, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().hint(SWT.DEFAULT, SWT.DEFAULT).grab(true, false).applyTo(folderText);
		folderText.setText("");
		

		lbl = new Label(fileGroup, SWT.NONE);
		lbl.setText("최근 수정일");
		GridDataFactory.fillDefaults().align(SWT.BEGINNING,SWT.CENTER).hint(label_width, SWT.DEFAULT).grab(false, false).applyTo(lbl);

		fileDateText = new Text(fileGroup, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().hint(SWT.DEFAULT, SWT.DEFAULT).grab(true, false).applyTo(fileDateText);
		fileDateText.setText("");
		
		Label lbl2 = new Label(fileGroup, SWT.NONE);
		lbl2.setText("파일 크기");
		GridDataFactory.fillDefaults().align(SWT.BEGINNING,SWT.CENTER).hint(label_width, SWT.DEFAULT).grab(false, false).applyTo(lbl2);
		
		fileSizeText = new Text(fileGroup, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().hint(SWT.DEFAULT, SWT.DEFAULT).grab(true, false).applyTo(fileSizeText);
		fileSizeText.setText("");
		
		lbl2 = new Label(fileGroup, SWT.NONE);
		lbl2.setText("코덱/해상도");
		GridDataFactory.fillDefaults().align(SWT.BEGINNING,SWT.CENTER).hint(label_width, SWT.DEFAULT).grab(false, false).applyTo(lbl2);
		
		codecText = new Text(fileGroup, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().hint(SWT.DEFAULT, SWT.DEFAULT).grab(true, false).applyTo(codecText);
		codecText.setText("");
		
		Composite fileActionComp = new Composite(fileGroup, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(4).applyTo(fileActionComp);
		// The action row spans both columns so it sits below all the file rows.
		GridDataFactory.fillDefaults().span(2, 1).grab(true, false).applyTo(fileActionComp);
		
		Chips deleteBtn = new Chips(fileActionComp, SWT.PUSH);
		DesignHelper.setActionChipColor(deleteBtn);
		deleteBtn.setText("삭제");
		deleteBtn.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The delete is not done here. The request goes out on the player's delete topic,
				// and IEventBroker.send delivers it synchronously to its subscribers.
				eventBroker.send("TOPIC_BRAMETIX/Player/DeleteCurrentItem", this);
			}
		});
	}
	
	/*
	 * reload function
	 */
	@Override
	public void dataLoading(AMEntity changeItem){		
		// Whatever the argument is, the displayed file is always the player's current movie file.
		MovieFileEntity mEntity = mainPlayer.getPlayMovieFile();

		entity = mEntity;		
		// With no current file the method returns early, and every widget keeps the values from
		// the previous load.
		if(entity == null)
			return;
		
		// Media type Adult keeps one maker caption, and every other type gets the other caption.
		if(MediaType.Adult.name().equals(mEntity.getMediaType())){
			makerLbl.setText("스튜디오");
		}else{
			makerLbl.setText("감독");
		}
		
		// Shows the stored rating. Redraw makes the star widget repaint with the new count.
		sr.setCurrentNumberOfStars(mEntity.getMyRate());
		sr.redraw();
		
		codecText.setText(mEntity.getCodec());
		releasedDateText.setText(mEntity.getReleasedDate());
		partNoText.setText(mEntity.getPartNo());
		makerText.setText(mEntity.getMaker());
		labelText.setText(mEntity.getLabel());
		actorText.setText(mEntity.getEntNameDisplay());
		cateText.setText(mEntity.getCategoryDisplay());
		myTagText.setText(mEntity.getMyTagDisplay());
		
		// Joins the names of the file's groups with ", ". Example: ids "3" and "5" with names A
		// and B give "A, B". A non-numeric id makes Integer.valueOf throw, which aborts the rest
		// of the load.
		String myGroupStr = "";
		for(String groupId : mEntity.getMyGroupList()) {
			MyGroupEntity groupEntity = AMDB.getMyGroupDB().getMyGroup(Integer.valueOf(groupId));
			if(groupEntity != null) {
				// The first name found is used as is, and each later name gets a comma-space
				// prefix.
				if(Utils.isNotEmpty(myGroupStr))
					myGroupStr += ", " + groupEntity.getGroupName();
				else
					myGroupStr = groupEntity.getGroupName();
			}else {
				// A group id with no matching group is removed from the entity's group list, and
				// the list returned by removeMyGroup replaces the old one on the entity.
				System.out.println("# Player Info - MyGroup is null -> remove myGroup : " + groupId);
				List<String> latestMyGroup = AMDB.getMyGroupDB().removeMyGroup(mEntity, groupId);
				mEntity.setMyGroup(latestMyGroup);
			}
		}
		myGroupText.setText(myGroupStr);
		
		titleText.setText(mEntity.getTitle());
		descText.setText(mEntity.getDesc());
		// This must follow setText, because the formatting is applied to the text already in the
		// widget.
		SWTGraphicUtil.applyHTMLFormating(descText);
		
		fileNameText.setText(mEntity.getFileFullName());
		folderText.setText(mEntity.getDirPath());	
		
		Long fileSize = mEntity.getFileSize();
		// Integer division by 1000 gives decimal kilobytes and drops the remainder. Example:
		// 1,234,567 bytes becomes 1234, shown as "1,234KB" through the thousands-grouping pattern.
		fileSize = fileSize / 1000L;
		DecimalFormat df = new DecimalFormat("###,###");
		fileSizeText.setText(df.format(fileSize) + "KB");
		fileDateText.setText(mEntity.getFileDate());
		
		
		// When the file has no cover, the built-in placeholder cover's bytes are used instead.
		// Those bytes then go to ImageUtil.resizeFitHeight with height 150.
		byte[] coverData = mEntity.getCover();
		if(coverData == null)
			coverData = ImageUtil.toBytes(AMImages.None_Image_Cover.getImage().getImageData());
		// This check covers the case where converting the placeholder yields null, and then the
		// cover is left unchanged.
		if(coverData != null)
			coverData = ImageUtil.resizeFitHeight(coverData, 150);
		
		if(coverData != null){
			Image coverImage = new Image(Display.getDefault(), new ByteArrayInputStream(coverData));
			// The previous image is captured before setImage so it can be freed once the label
			// holds the new one.
			Image oldCover = cover.getImage();
			cover.setImage(coverImage);
			
			// The image shown before is freed here. Only the first load adds the listener, which
			// frees the image the label shows when it is disposed.
			if(oldCover != null) {
				oldCover.dispose();
			} else {
				cover.addDisposeListener(new DisposeListener(){	
					@Override
					public void widgetDisposed(DisposeEvent e) {
						if(!cover.getImage().isDisposed()){
							cover.getImage().dispose();
						}
					}		
				});	
			}
		}
		
		// The thumbnail follows the same steps as the cover: use a placeholder when missing, scale
		// to height 150, and decode into a new Image.
		byte[] thumbData = mEntity.getThumb();
		if(thumbData == null)
			thumbData = ImageUtil.toBytes(AMImages.None_Image_Thumb.getImage().getImageData());
		
		if(thumbData != null)
			thumbData = ImageUtil.resizeFitHeight(thumbData, 150);
		
		if(thumbData != null){
			Image thumbImage = new Image(Display.getDefault(), new ByteArrayInputStream(thumbData));		
			Image oldThumb = thumbnail.getImage();
			thumbnail.setImage(thumbImage);
			
			// As with the cover, the first load registers the dispose listener and each later load
			// frees the image it replaced.
			if(oldThumb != null) {
				oldThumb.dispose();
			} else {
				thumbnail.addDisposeListener(new DisposeListener(){	
					@Override
					public void widgetDisposed(DisposeEvent e) {
						if(!thumbnail.getImage().isDisposed()){
							thumbnail.getImage().dispose();
						}
					}		
				});		
			}
		}
		
		// The new images change the labels' preferred sizes. layout(true) recomputes positions,
		// and pack resizes the strip to fit them.
		imageComp.layout(true);
		imageComp.pack();
	}	
	
	@PreDestroy
	public void preDestroy(){
		// The labels are disposed first so their dispose listeners free the images. The isDisposed
		// guards skip widgets that are already gone, for example after their parent was disposed.
		if(!cover.isDisposed()){
			cover.dispose();
		}		
		if(!thumbnail.isDisposed()){
			thumbnail.dispose();
		}
		if(!mainComposite.isDisposed()){
			mainComposite.dispose();
		}
	}	

	@Override
	public Composite getControl() {
		// The host tab uses this root composite to place and show the panel.
		return mainComposite;
	}
}
