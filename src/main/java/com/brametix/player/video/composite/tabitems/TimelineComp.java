/*
 * Shows the timeline thumbnails of the current play item in a Nebula gallery, with controls to
 * resize thumbnails, toggle auto-generation, delete, step prev/next and rebuild timelines at a
 * chosen interval. The constructor creates the outer composite and createTimelineGallery must run
 * next, because it builds the gallery and renderer that every other method uses. When the play
 * item changes, dataLoading reads the stored timelines from TimelineIndexer or, when auto-creation
 * is on and none exist, starts generateTimeline as a progress job. Both paths end in
 * galleryLoading, which rebuilds a single "Timeline" group from a sorted list and keeps that list
 * in timelineList. Thumbnail resizing, timelineAdd and removeGalleryItem all work from that shared
 * list. Deletions are posted on the DELETED_ENTITYITEM topic, which this class also receives to
 * drop the entry from the list and the gallery.
 */
package com.brametix.player.video.composite.tabitems;

import com.brametix.conf.ConfigManager;
import com.brametix.core.media.util.DeleteHelper;
import com.brametix.core.progressjob.IProgressLoaderJob;
import com.brametix.core.progressjob.TimelineProgressJob;
import com.brametix.core.web.PlayListService;
import com.brametix.entity.MovieFileEntity;
import com.brametix.indexer.service.TimelineIndexer;
import com.brametix.javacv.entity.TimelineEntity;
import com.brametix.javacv.type.TimelineType;
import com.brametix.model.auth.BRAMETIXFunction;
import com.brametix.model.auth.AuthService;
import com.brametix.model.type.MediaType;
import com.brametix.nebula.NebulaHelper;
import com.brametix.player.video.IAMRCPPlayer;
import com.brametix.player.video.composite.IPlayerTabComposite;
import com.brametix.player.video.events.PlayEvent;
import com.brametix.resource.AMImages;
import com.brametix.ui.AMColor;
import com.brametix.ui.AMDialog;
import com.brametix.ui.GUIHelper;
import com.brametix.ui.theme.ThemeUtil;
import com.brametix.util.Utils;
import com.github.pagehelper.PageInfo;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;
import jakarta.inject.Inject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.nebula.widgets.chips.Chips;
import org.eclipse.nebula.widgets.gallery.DefaultGalleryGroupRenderer;
import org.eclipse.nebula.widgets.gallery.DefaultGalleryItemRenderer;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.nebula.widgets.opal.switchbutton.SwitchButton;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Spinner;

/**
 * Player tab that owns the timeline gallery and keeps its items in step with timelineList and the
 * timeline index.
 */
public class TimelineComp implements IPlayerTabComposite {

    // fields
    @Inject
    private IEventBroker eventBroker;
    
    @Inject
    private ESelectionService selectionService;
    
    Composite timelineComp;
    IAMRCPPlayer mainPlayer;
    Gallery gallery;
    /**
     * Kept as a field so the size spinner can resize items after the gallery has been built.
     */
    DefaultGalleryGroupRenderer gr;
    
    SwitchButton autoCreateBtn;
    
    /**
     * Default thumbnail edge in pixels, replaced by the configured player image size when one is
     * set.
     */
    int imgSize = 170;
    /**
     * Current timelines for the play item, in the order galleryLoading sorted them; gallery items
     * are built from this list and removals are mirrored into it.
     */
    List<TimelineEntity> timelineList = new ArrayList<TimelineEntity>();
    
    public int timelineNo = 50;

    public TimelineComp(IAMRCPPlayer mainPlayer, Composite parent) {
        this.mainPlayer = mainPlayer;
        timelineComp = new Composite(parent, SWT.NONE);
    }

    @PostConstruct
    public void createTimelineGallery() {

        Color backColor = AMColor.getDark_BackgroundColor40_42_58();
        timelineComp.setBackground(backColor);
        GridLayoutFactory.fillDefaults().spacing(0, 4).margins(0, 0).numColumns(1).applyTo(timelineComp);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(timelineComp);

        // 상단 스피너에 대한 선언
        Composite headerComp = new Composite(timelineComp, SWT.NONE);
        headerComp.setBackground(backColor);
        GridLayoutFactory.fillDefaults().margins(5, 5).numColumns(3).applyTo(headerComp);
        GridDataFactory.fillDefaults().grab(true, false).align(SWT.CENTER, SWT.CENTER).applyTo(headerComp);

        Label lbl = new Label(headerComp, SWT.NONE);
        lbl.setBackground(backColor);
        lbl.setForeground(AMColor.getDark_FontColor_193_170_108());
        lbl.setAlignment(SWT.RIGHT);
        GridDataFactory.fillDefaults().hint(70, SWT.DEFAULT).grab(false, true).align(SWT.CENTER, SWT.CENTER)
                .applyTo(lbl);
        lbl.setText("이미지");

        // The configured size is capped at 300 to match the spinner maximum, e.g. a stored 400
        // becomes 300; the cap is written into the Point read from the timeline config.
        Point pt = ConfigManager.instance().timelineConfig().playerImageSize;
        if (pt != null) {
            if (pt.x > 300)
                pt.x = 300;
            imgSize = pt.x;
        }

        // Range 10 to 300 in steps of 5; thumbnails stay square, so one value drives both width
        // and height.
        final Spinner imgSpinner = new Spinner(headerComp, SWT.BORDER | SWT.RIGHT);
        imgSpinner.setMinimum(10);
        imgSpinner.setMaximum(300);
        imgSpinner.setIncrement(5);
        imgSpinner.setSelection(imgSize);
        GridDataFactory.fillDefaults().hint(50, SWT.DEFAULT).grab(false, true).align(SWT.RIGHT, SWT.CENTER)
                .applyTo(imgSpinner);

        imgSpinner.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                int newImgSize = imgSpinner.getSelection();
                try {

                    // A change, e.g. 170 to 175, is stored in the config as Point(175, 175),
                    // applied to the group renderer, and then the gallery is rebuilt from
                    // timelineList so every image is laid out at the new size; an unchanged value
                    // does nothing.
                    if (imgSize != newImgSize) {
                        ConfigManager.instance().timelineConfig().playerImageSize = new Point(
                                newImgSize, newImgSize);
                        imgSize = newImgSize;
                        gr.setItemWidth(imgSize);
                        gr.setItemHeight(imgSize);

                        // Load
                        GUIHelper.syncExec(() -> galleryLoading(timelineList));

                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        autoCreateBtn = new SwitchButton(headerComp, SWT.NONE);
        autoCreateBtn.setBackground(backColor);
        autoCreateBtn.setForeground(AMColor.getDark_FontColor_192_192_255());
        autoCreateBtn.setInsideMargin(3, 1);
        autoCreateBtn.setText("자동생성");
        autoCreateBtn
                .setLayoutData(GridDataFactory.fillDefaults().grab(false, false).align(SWT.CENTER, SWT.CENTER)
                        .hint(100, 20).create());

        autoCreateBtn.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {

                // The switch only records the preference; dataLoading reads it when the next play
                // item arrives.
                boolean isAuto = autoCreateBtn.getSelection();
                ConfigManager.instance().timelineConfig().autoCreate = isAuto;
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        // The initial state comes from the same config flag the listener writes.
        boolean isAutoCreate = ConfigManager.instance().timelineConfig().autoCreate;
        autoCreateBtn.setSelection(isAutoCreate);

        Composite topComp = new Composite(timelineComp, SWT.NONE);
        topComp.setBackground(backColor);
        GridLayoutFactory.fillDefaults().margins(5, 5).numColumns(4).applyTo(topComp);
        GridDataFactory.fillDefaults().grab(true, false).align(SWT.CENTER, SWT.CENTER).applyTo(topComp);

        Chips deleteItem = new Chips(topComp, SWT.PUSH);
        deleteItem.setBackground(backColor);
        deleteItem.setImage(AMImages.Delete.getImage());
        deleteItem.setChipsBackground(AMColor.COLOR_DARK_GRAY);
        deleteItem.setForeground(AMColor.COLOR_WHITE);

        deleteItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {

                // With nothing selected the user is told to select a timeline and nothing is
                // deleted.
                GalleryItem[] items = gallery.getSelection();
                if (items.length < 1) {
                    AMDialog.inform(timelineComp.getShell(), "알림", "삭제를 위해, 타임라인을 선택하세요.");
                    return;
                }

                boolean isDelete = AMDialog.isConfirmed(timelineComp.getShell(), "확인", "선택된 타임라인을 삭제하시겠습니까?");
                if (!isDelete)
                    return;

                // delete
                for (GalleryItem item : items) {
                    TimelineEntity entity = (TimelineEntity) item.getData();
                    try {
                        // Delete the index, then send the delete event
                        TimelineIndexer.getInstance().deleteIndex(entity.getDocId());
                        eventBroker.post("TOPIC_BRAMETIX/DELETED_ENTITYITEM", entity);

                    } catch (IOException e1) {
                        e1.printStackTrace();
                        AMDialog.error(timelineComp.getShell(), "오류", "타임라인 삭제 중 오류가 발생했습니다.");
                    }
                }
            }
        });

        Chips prevItem = NebulaHelper.createGeneralBtnChips(topComp, "Prev", AMImages.Music_Prev.getImage(),
                AMColor.getColor(80, 107, 179));
        prevItem.setBackground(backColor);
        prevItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Prev and Next only post a PlayEvent to the main player topic; the gallery is not
                // touched here.
                eventBroker.post("TOPIC_BRAMETIX/Player/MainviewPlayer", PlayEvent.PREV);
            }
        });

        Chips nextItem = NebulaHelper.createGeneralBtnChips(topComp, "Next", AMImages.Music_Next.getImage(),
                AMColor.getColor(80, 107, 179));
        nextItem.setBackground(backColor);
        nextItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                eventBroker.post("TOPIC_BRAMETIX/Player/MainviewPlayer", PlayEvent.NEXT);
            }
        });

        Chips rebuildItem = NebulaHelper.createGeneralBtnChips(topComp, "재구성", null, AMColor.getColor(33, 33, 33));
        rebuildItem.setBackground(backColor);
        rebuildItem.setText("재구성");
        rebuildItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Rebuilding needs a movie entity on the current play item; otherwise the click
                // does nothing.
                PlayListService.PlayItem playItem = PlayListService.getInstance().getPlayItem();
                MovieFileEntity entity = playItem.getMovieFileEntity();
                if (entity != null) {
                    int timelineSec = ConfigManager.instance().timelineConfig().genSec;
                    String defaultVal = "" + timelineSec;
                    String secStr = AMDialog.ask(timelineComp.getShell(), "타임라인을 구성하기 위한 간격 지정",
                            "초단위를 입력해주세요. 간격이 짧을수록 수행시간이 더 소요됩니다.\n10보다는 커야 됩니다.\n사용자가 직접 추가한 타임라인은 삭제되지 않습니다.", defaultVal);
                    // Cancelling or entering an empty value aborts before the config is changed.
                    if (Utils.isEmpty(secStr))
                        return;

                    secStr = secStr.trim();
                    try {
                        // Values under 10 are raised to 10, e.g. "5" rebuilds at 10-second
                        // spacing, and the result is stored as genSec before generateTimeline
                        // reads it. Non-numeric input warns and returns with genSec unchanged.
                        timelineSec = Integer.parseInt(secStr);
                        if (timelineSec < 10) {
                            timelineSec = 10;
                        }
                        ConfigManager.instance().timelineConfig().genSec = timelineSec;
                    } catch (Exception ex) {
                        AMDialog.warning(timelineComp.getShell(), "오류", "초단위 지정을 위한 숫자만 입력하세요.");
                        return;
                    }
                    // Forced generation, unlike the auto path in dataLoading, which passes false.
                    generateTimeline(entity, true);
                }

            }
        });

        // Gallery
        Composite mainComp = new Composite(timelineComp, SWT.NONE);
        GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(1).applyTo(mainComp);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(mainComp);

        // SWT.MULTI lets several thumbnails be selected at once for the delete actions.
        gallery = new Gallery(mainComp, SWT.MULTI | SWT.V_SCROLL);

        GridDataFactory.fillDefaults().grab(true, true).applyTo(gallery);
        AMColor.applyThemeColor(gallery);

        gr = new DefaultGalleryGroupRenderer();
        gr.setMinMargin(1);
        gr.setItemWidth(imgSize);
        gr.setItemHeight(imgSize);
        gr.setAutoMargin(true);
        gr.setAlwaysExpanded(true);
        gr.setMaxImageHeight(17);
        gr.setMaxImageWidth(17);
        gallery.setGroupRenderer(gr);
        // During scrolling the gallery draws in low quality and switches to higher quality 500 ms
        // after the user stops.
        gallery.setLowQualityOnUserAction(true);
        gallery.setHigherQualityDelay(500);

        gallery.setItemRenderer(new DefaultGalleryItemRenderer());

        if (ThemeUtil.isDarkTheme()) {
            gallery.setBackground(GUIHelper.getDisplay().getSystemColor(SWT.COLOR_BLACK));
            gallery.setForeground(GUIHelper.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        }

        gallery.addMouseListener(new MouseListener() {

            @Override
            public void mouseDoubleClick(MouseEvent e) {
            }

            @Override
            public void mouseDown(MouseEvent e) {

                // The selection service is cleared first, so an empty gallery selection leaves no
                // stale selection published.
                selectionService.setSelection(null);
                GalleryItem[] selection = gallery.getSelection();
                if (selection == null || selection.length < 1)
                    return;

                selectionService.setSelection(selection);

                // Only the first press of a click posts the first selected entity; the second
                // press of a double click has count 2 and is ignored.
                if (e.count == 1) {
                    // Event
                    GalleryItem item = selection[0];
                    TimelineEntity timelineEntity = (TimelineEntity) item.getData();
                    eventBroker.post("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM", timelineEntity);

                }
            }

            @Override
            public void mouseUp(MouseEvent e) {
            }
        });

        // popup Menu
        Menu popupMenu = new Menu(gallery);
        MenuItem delMenu = new MenuItem(popupMenu, SWT.PUSH);
        delMenu.setImage(AMImages.Delete.getImage());
        delMenu.setText("삭제");
        delMenu.addListener(SWT.Selection, new Listener() {

            @Override
            public void handleEvent(Event e) {
                GalleryItem[] items = gallery.getSelection();
                // The context menu hands the selected items and the broker to DeleteHelper instead
                // of using the delete chip's inline loop.
                DeleteHelper.deleteTimeline(items, eventBroker);
            }

        });

        gallery.setMenu(popupMenu);

    }

    /**
     * Synchronized so that only one caller at a time clears the gallery, checks the licence and
     * starts a job; the job itself runs through TimelineProgressJob.
     */
    private synchronized void generateTimeline(MovieFileEntity entity, boolean isForce) {

        // The gallery is emptied before the licence check, so an aborted generation leaves it
        // blank.
        galleryClear();
        gallery.redraw();

        // Auth
        String accessMsg = AuthService.getInstance().checkAccessMsg(MediaType.Adult, BRAMETIXFunction.Timeline);
        // A non-empty access message means the licence restricts timelines; then generation is
        // refused once the index holds more than 20 timelines in total, counted over every movie.
        if (Utils.isNotEmpty(accessMsg)) {
            int count = TimelineIndexer.getInstance().getTimelineTotalCount();
            if (count > 20) {
                AMDialog.error(timelineComp.getShell(), "Error",
                        "현재 라이센스의 데이타수 생성 제한 (타임 라인): " + accessMsg);
                return;
            }
        }

        // The interval is read once here, so a later config change does not alter a running job.
        int timelineSec = ConfigManager.instance().timelineConfig().genSec;

        @SuppressWarnings("unchecked")
        IProgressLoaderJob<TimelineEntity> loaderService = new TimelineProgressJob<TimelineEntity>(gallery) {

            @Override
            public PageInfo<TimelineEntity> processLogic(IProgressMonitor monitor) {
                // The list produced by the indexer for this entity, interval and force flag is
                // wrapped in a PageInfo, the result type the progress job hands back.
                List<TimelineEntity> list = TimelineIndexer.getInstance().createTimeline(monitor, entity, timelineSec,
                        isForce);
                return new PageInfo<>(list);
            }
        };

        // When the job finishes, its result is loaded into the gallery on the UI thread through
        // syncExec.
        loaderService.runJob(job -> {
            PageInfo<TimelineEntity> pageInfo = loaderService.getResultData();
            GUIHelper.syncExec(() -> galleryLoading(pageInfo.getList()));
        });

    }

    /**
     * Rebuilds the gallery from scratch: clears it, sorts the given list in place, keeps that same
     * list object as timelineList and, unless it is empty, adds one "Timeline" group holding the
     * thumbnails.
     */
    public void galleryLoading(List<TimelineEntity> list) {
        if (gallery.isDisposed())
            return;

        galleryClear();
        gallery.redraw();
        // Checked again after clearing, as the widget may have been disposed in the meantime.
        if (gallery.isDisposed())
            return;

        // Sorting uses TimelineEntity's natural order, which also places entries appended by
        // timelineAdd.
        Collections.sort(list);
        timelineList = list;
        // An empty list leaves the gallery with no group at all.
        if (timelineList.isEmpty()) {
            return;
        }

        try {
            final GalleryItem group = new GalleryItem(gallery, SWT.NONE);
            group.setBackground(AMColor.getColor(90, 90, 90));
            group.setForeground(AMColor.getColor(250, 250, 250));

            // The bold font is derived from the group's current font and is owned here, so it is
            // disposed together with the group.
            FontDescriptor boldDescriptor = FontDescriptor.createFrom(group.getFont()).setStyle(SWT.BOLD);
            final Font boldFont = boldDescriptor.createFont(group.getDisplay());
            group.setFont(boldFont);
            group.addDisposeListener(new DisposeListener() {

                @Override
                public void widgetDisposed(DisposeEvent e) {
                    // Dispose the bold font
                    if (!boldFont.isDisposed()) {
                        boldFont.dispose();
                    }
                }
            });

            group.setText("Timeline");
            group.setExpanded(true);

            addItemToGroup(group, list, false);
            gallery.redraw();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one gallery item per entity that carries image bytes; entities without image data stay
     * in the list but get no thumbnail.
     */
    private void addItemToGroup(GalleryItem group, List<TimelineEntity> list, boolean leaf) {

        // Leaf
        for (TimelineEntity thumbEntity : list) {
            if (thumbEntity.getImageData() == null) {
                continue;
            }
            // The image is decoded from the stored bytes on every rebuild, so each gallery load
            // allocates new images.
            final Image itemImage = new Image(timelineComp.getDisplay(),
                    new ByteArrayInputStream(thumbEntity.getImageData()));

            final GalleryItem item = new GalleryItem(group, SWT.NONE);

            item.setImage(itemImage);
            // The listener sits on the group rather than the item, so every thumbnail image is
            // freed when the group goes away; the isDisposed check covers images that galleryClear
            // has already released.
            group.addDisposeListener(new DisposeListener() {

                @Override
                public void widgetDisposed(DisposeEvent e) {
                    // Dispose the item image
                    if (!itemImage.isDisposed()) {
                        itemImage.dispose();
                    }
                }
            });

            item.setData(thumbEntity);
            String displayName = thumbEntity.getTimeStr();
            // Items are labelled with the entity's time string in brackets, e.g. "[00:12:30]".
            displayName = "[" + displayName + "]";
            item.setText(displayName);

            // Timelines of type User carry a yellow star in the top-left corner through the
            // gallery's overlay data key.
            if (thumbEntity.getTimelineType() == TimelineType.User) {
                item.setData("org.eclipse.nebula.widget.gallery.topLeftOverlay",
                        new Image[] { AMImages.StarYellow_High.getImage() });
            }

        }

    }

    /**
     * Frees the thumbnail images of every group's items before removing all items, so clearing
     * does not leak images.
     */
    protected void galleryClear() {
        if (gallery.isDisposed())
            return;
        GalleryItem[] items = gallery.getItems();
        for (GalleryItem group : items) {
            for (GalleryItem item : group.getItems()) {
                Image image = item.getImage();
                if (image != null && !image.isDisposed())
                    image.dispose();
            }
        }

        // removeAll disposes the groups, which runs their listeners for the fonts and any
        // remaining images.
        gallery.removeAll();
        gallery.clearAll(true);
    }

    @Override
    public void dataLoading(PlayListService.PlayItem changeItem) {
        if (gallery.isDisposed())
            return;
        MovieFileEntity entity = changeItem.getMovieFileEntity();
        // An item without a movie entity has no timelines, so the gallery is emptied.
        if (entity == null) {
            galleryLoading(new ArrayList<TimelineEntity>());
            return;
        }
        // Stored timelines are looked up by the movie's docId and replace timelineList.
        this.timelineList = TimelineIndexer.getInstance().getTimelineListByMediaId(entity.getDocId());

        if (timelineList.isEmpty()) {
            // Generation starts only if the switch and the stored autoCreate flag are both true,
            // and then not forced. With the switch on but the flag false, this branch neither
            // generates nor reloads the gallery.
            if (autoCreateBtn.getSelection()) { // 체크가 되면
                boolean timelineAutoCreate = ConfigManager.instance().timelineConfig().autoCreate;
                if (timelineAutoCreate) {
                    generateTimeline(entity, false);
                }
            } else {
                galleryLoading(timelineList);
            }
        } else {
            galleryLoading(timelineList);
        }
    }

    /**
     * A null entity is ignored; otherwise the entity is appended and the whole gallery is rebuilt,
     * which re-sorts it into place.
     */
    public void timelineAdd(TimelineEntity entity) {
        if (entity != null) {
            timelineList.add(entity);
            galleryLoading(timelineList);
        }
    }

    @Inject
    @Optional
    public void removeGalleryItem(@UIEventTopic("TOPIC_BRAMETIX/DELETED_ENTITYITEM") TimelineEntity entity) {

        // The list entry is removed by equals before the disposed check, so timelineList stays in
        // step even after the gallery is gone.
        this.timelineList.remove(entity);
        if (gallery.isDisposed())
            return;
        GalleryItem[] items = gallery.getItems();
        for (GalleryItem group : items) {
            for (GalleryItem item : group.getItems()) {
                if (item.isDisposed())
                    continue;
                if (item.getData() instanceof TimelineEntity) {
                    TimelineEntity itemEntity = (TimelineEntity) item.getData();
                    // Only the first gallery item whose entity equals the deleted one is removed,
                    // and the search stops there.
                    if (itemEntity.equals(entity)) {
                        // Remove Item
                        gallery.remove(item);
                        return;
                    }
                }
            }
        }

    }

    @Override
    public Composite getControl() {
        return timelineComp;
    }

    /**
     * Disposes the outer composite together with its child widgets and drops the timeline list,
     * after which methods that read timelineList must not be called.
     */
    @PreDestroy
    public void destroy() {
        if (!timelineComp.isDisposed())
            timelineComp.dispose();
        if (!gallery.isDisposed())
            gallery.clearAll();
        this.timelineList = null;
    }

}
