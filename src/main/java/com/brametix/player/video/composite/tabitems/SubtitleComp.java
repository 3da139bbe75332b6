/*
 * Builds a subtitle-editing tab that shows the SRT cues from the .srt file beside the current
 * movie file in a table, lets the user edit them, and writes them back to disk. dataLoading fills
 * subtitleCueList and sets it as the viewer's input. The context-menu actions, the play-time
 * button and the cell editors all change that same list and then refresh the viewer. saveSubtitles
 * writes the list as UTF-8 SRT and posts the player's current time on an event topic.
 * createSubtitleArea must run after the constructor, and it builds the editor strip before the
 * table, because the table setup calls modModeChange, which uses modModeChangeBtn.
 */
package com.brametix.player.video.composite.tabitems;

import com.brametix.core.web.PlayListService;
import com.brametix.entity.MovieFileEntity;
import com.brametix.player.video.IAMRCPPlayer;
import com.brametix.player.video.composite.IPlayerTabComposite;
import com.brametix.resource.AMImages;
import com.brametix.ui.AMColor;
import com.brametix.ui.AMDialog;
import com.brametix.util.TimeUtils;
import com.brametix.util.file.FileUtil;

import fr.noop.subtitle.model.SubtitleCue;
import fr.noop.subtitle.model.SubtitleLine;
import fr.noop.subtitle.srt.SrtCue;
import fr.noop.subtitle.srt.SrtObject;
import fr.noop.subtitle.srt.SrtParser;
import fr.noop.subtitle.srt.SrtWriter;
import fr.noop.subtitle.util.SubtitlePlainText;
import fr.noop.subtitle.util.SubtitleTextLine;
import fr.noop.subtitle.util.SubtitleTimeCode;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;
import jakarta.inject.Inject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.nebula.widgets.chips.Chips;
import org.eclipse.nebula.widgets.opal.switchbutton.SwitchButton;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class SubtitleComp implements IPlayerTabComposite {	
	/**
	 * Used only by saveSubtitles, to post the save topic after the file is written.
	 */
	@Inject
	private IEventBroker eventBroker; 
 
	/**
	 * Root composite: created in the constructor, returned by getControl and disposed in destroy.
	 */
	Composite subtitleComp;
	IAMRCPPlayer mainPlayer;
	
	private TableViewer subtitleTableViewer;

	/**
	 * Shared by every part of the tab: it is the viewer's input, the list the actions insert into
	 * and remove from, and the list written on save. Row order is list order, and the overlap
	 * colouring compares each cue with its neighbours by index.
	 */
	List<SubtitleCue> subtitleCueList = new ArrayList<SubtitleCue>();
	
	/**
	 * Set only by a double-click, to the first selected cue.
	 */
	private SrtCue selectedSubtitle;
	
	/**
	 * These actions are created in createPopupMenu and are enabled or disabled by the table's
	 * selection listener.
	 */
	Action beforeAddAction;
	Action afterAddAction;
	Action splitAction;
	Action deleteAction;
	
	SwitchButton modModeChangeBtn;
	
	/**
	 * Gates editing in the time columns and picks the column layout; addSubtitle switches it on
	 * after every insert.
	 */
	boolean detailModMode = false;
	
	/** Set when the movie's .srt could not be read, so saving does not overwrite it with the empty list. */
	boolean loadFailed = false;
	
	/**
	 * Only creates the root composite; its layout and children are built later, in
	 * createSubtitleArea.
	 */
	public SubtitleComp(IAMRCPPlayer mainPlayer, Composite parent) {
		this.mainPlayer = mainPlayer;
		
		subtitleComp = new Composite(parent, SWT.NULL);		
	}
	
	@PostConstruct
	public void createSubtitleArea() {
		subtitleComp.setBackground(AMColor.getDark_BackgroundColor40_42_58());
		
		GridLayoutFactory.fillDefaults().spacing(0, 4).margins(0, 0).numColumns(1).applyTo(subtitleComp);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(subtitleComp);
		
		createSubtitleEditor(subtitleComp);
		
		Composite mainComp = new Composite(subtitleComp, SWT.NULL);
		mainComp.setBackground(AMColor.getDark_BackgroundColor40_42_58());
		
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(1).applyTo(mainComp);		
		GridDataFactory.fillDefaults().grab(true, true).applyTo(mainComp);
		
		createSubtitleTable(mainComp);		
	}
	
	/**
	 * Shared with modModeChange, which swaps the column weights to switch between the basic and
	 * detail layouts.
	 */
	TableColumnLayout tableColumnLayout = new TableColumnLayout();
	TableViewerColumn startTimeColumn;
	TableViewerColumn endTimeColumn;
	TableViewerColumn textColumn;
	
	private void createSubtitleTable(Composite parent) {
		Composite tableComp = new Composite(parent, SWT.NULL);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(tableComp);
		tableComp.setLayout(tableColumnLayout);			
		
		subtitleTableViewer =  new TableViewer(tableComp, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);		
		Table table = subtitleTableViewer.getTable();		
		table.setHeaderVisible(true);
		table.setLinesVisible(true);	
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).applyTo(table);
		
		startTimeColumn = new TableViewerColumn(subtitleTableViewer, SWT.NONE);
		startTimeColumn.getColumn().setWidth(120);
		startTimeColumn.getColumn().setText("Start Time");		
		
		startTimeColumn.setLabelProvider(new ColumnLabelProvider() {
		    @Override
		    public String getText(Object element) {
		    	return ((SrtCue) element).getStartTime().toString();
		    }
		    
		    public Color getForeground(Object element) {
				return AMColor.getDark_FontColor_192_192_255(); 
			}
		    
		    // Turns the cell red when the previous row's cue ends strictly after this cue starts.
		    // For example, a previous end of 5000 ms against a start of 4800 ms is red, while
		    // equal times are not. indexOf finds the first equal element in the list.
		    public Color getBackground(Object element) {		    	
		    	SrtCue subtitle = (SrtCue) element;		    	
		    	int index = subtitleCueList.indexOf(subtitle);
		    	// 이전 자막의 끝 시간과 겹치면 빨간색으로 표시
		    	if(index > 0) {		    		
		    		index--;
		    		SrtCue prev = (SrtCue)subtitleCueList.get(index);
		    		if(prev != null && prev.getEndTime().getTime() > subtitle.getStartTime().getTime()) {
						return AMColor.COLOR_RED;
					}					
		    	}
		    	
				return AMColor.getDark_BackgroundColor64_64_64(); 
		    }
		});
		
		startTimeColumn.setEditingSupport(new TimeEditingSupport(subtitleTableViewer, true));
		
		tableColumnLayout.setColumnData(startTimeColumn.getColumn(), new ColumnWeightData(30, 100));
		
		endTimeColumn = new TableViewerColumn(subtitleTableViewer, SWT.NONE);
		endTimeColumn.getColumn().setText("End Time");		
	    endTimeColumn.setLabelProvider(new ColumnLabelProvider() {
	        @Override
	        public String getText(Object element) {
	        	return ((SrtCue) element).getEndTime().toString();
	        }
	        
	        public Color getForeground(Object element) {
				return AMColor.getDark_FontColor_192_192_255(); 
			}
	        
	        // Mirrors the start-time check against the next row: a next start of 9000 ms against
	        // this cue's end of 9500 ms is red. The last row has no next row and keeps the normal
	        // colour.
	        public Color getBackground(Object element) {
	        	SrtCue subtitle = (SrtCue) element;		    	
		    	int index = subtitleCueList.indexOf(subtitle);
		    	// 다음 자막의 시작 시간과 겹치면 빨간색으로 표시
		    	if(index < subtitleCueList.size()-1) {
		    		index++;
		    		SrtCue after = (SrtCue)subtitleCueList.get(index);
		    		if(after != null && after.getStartTime().getTime() < subtitle.getEndTime().getTime()) {
						return AMColor.COLOR_RED;
					}					
		    	}
		    	
				return AMColor.getDark_BackgroundColor64_64_64(); 
		    }
	    });
	    
	    endTimeColumn.setEditingSupport(new TimeEditingSupport(subtitleTableViewer, false));
	    
	    tableColumnLayout.setColumnData(endTimeColumn.getColumn(), new ColumnWeightData(30, 100));
        
	    textColumn = new TableViewerColumn(subtitleTableViewer, SWT.NONE);
	    textColumn.getColumn().setText("Subtitle Text");	    
	    textColumn.setLabelProvider(new ColumnLabelProvider() {	    	
	        @Override
	        public String getText(Object element) {
	        	return ((SrtCue) element).getText();
	        }
	        
	    	public Color getForeground(Object element) {
				return AMColor.getDark_FontColor_192_192_255(); 
			}
	    	
	    	public Color getBackground(Object element) {
				return AMColor.getDark_BackgroundColor64_64_64(); 
			}
	    });
	    
	    tableColumnLayout.setColumnData(textColumn.getColumn(), new ColumnWeightData(40, 200));
	    
	    textColumn.setEditingSupport(new SubtitleTextEditingSupport(subtitleTableViewer));
		
		// ArrayContentProvider shows the list passed to setInput, so a refresh re-reads that same
		// list object after in-place changes.
		subtitleTableViewer.setContentProvider(new ArrayContentProvider());				
	
		// Double-clicking a row seeks the player to that cue's start time. A start time of 0 is
		// not positive, so it never triggers a seek.
		subtitleTableViewer.getTable().addMouseListener(new MouseAdapter() {
								
			@Override
			public void mouseDoubleClick(MouseEvent e) {				
				IStructuredSelection selection = subtitleTableViewer.getStructuredSelection();	
				
				selectedSubtitle = (SrtCue)selection.getFirstElement();				
				if(selectedSubtitle != null) {
					long startTime = selectedSubtitle.getStartTime().getTime();
					
					if(startTime > 0) {
						mainPlayer.getPlayer().setTime(startTime);
					}
				}
			}
		});
		
		// Inserting and splitting need exactly one selected row; deleting works on any non-empty
		// selection.
		subtitleTableViewer.addSelectionChangedListener(event -> {
			IStructuredSelection selection = subtitleTableViewer.getStructuredSelection();
	        int selectionCount = selection.size();
	        
	        beforeAddAction.setEnabled(selectionCount == 1);
	        afterAddAction.setEnabled(selectionCount == 1);
	        splitAction.setEnabled(selectionCount == 1);
	        
	        boolean hasSelection = !selection.isEmpty();
	        deleteAction.setEnabled(hasSelection);
		});
		
		subtitleTableViewer.getTable().addFocusListener(new FocusListener() {			
			@Override
			public void focusLost(FocusEvent e) {				
			}
			
			@Override
			public void focusGained(FocusEvent e) {				
			}
		});
		
		createPopupMenu();
		
		// Starts in basic mode. This needs modModeChangeBtn, which createSubtitleEditor has
		// already built.
		modModeChange(false);
	}
	
	private void createPopupMenu() {
		MenuManager menuManager = new MenuManager();
		
		// Inserts a new 3-second cue that ends where the selected cue starts, placed above the
		// selected cue.
		beforeAddAction = new Action("이전에 추가") {
			public void run() {
				IStructuredSelection selection = subtitleTableViewer.getStructuredSelection();
				
				if(!selection.isEmpty()) {
					SubtitleCue selectedItem = (SubtitleCue)selection.getFirstElement();
					
					addSubtitle(true, selectedItem, null);
				}					
			}
		};		
		
		// Inserts a new 3-second cue that starts where the selected cue ends, placed below the
		// selected cue.
		afterAddAction = new Action("이후에 추가") {
			public void run() {				
				IStructuredSelection selection = subtitleTableViewer.getStructuredSelection();
				
				if(!selection.isEmpty()) {
					SubtitleCue selectedItem = (SubtitleCue)selection.getFirstElement();
					
					addSubtitle(false, selectedItem, null);
				}	
			}
		};
		
		// Splits the selected cue at its midpoint using integer division. Start 1000 and end 4000
		// give divTime 1500, so the selected cue becomes 1000–2500 and the new cue is 2500–4000.
		// Start 1000 and end 2001 give divTime 500, so the split falls at 1501.
		splitAction = new Action("반으로 쪼개기") {
			public void run() {				
				IStructuredSelection selection = subtitleTableViewer.getStructuredSelection();
				
				if(!selection.isEmpty()) {
					SrtCue selectedItem = (SrtCue)selection.getFirstElement();
					
					long sTime = selectedItem.getStartTime().getTime();
					long eTime = selectedItem.getEndTime().getTime();					
					
					long divTime = (eTime - sTime) / 2;
					
					SubtitleTimeCode newEndTime = new SubtitleTimeCode(eTime - divTime);
					selectedItem.setEndTime(newEndTime);
					
					SrtCue newItem = new SrtCue();
					SubtitleTimeCode st = new SubtitleTimeCode(eTime - divTime);
					SubtitleTimeCode et = new SubtitleTimeCode(eTime);
					newItem.setStartTime(st);
					newItem.setEndTime(et);
					// A new list holding the same line objects, so clearing one cue's lines later
					// leaves the other cue's list intact.
					List<SubtitleLine> lines = new ArrayList<SubtitleLine>(selectedItem.getLines());
					newItem.setLines(lines);
					
					// newItem is inserted as given right after the selected cue; addSubtitle
					// ignores the 3-second cue it builds itself.
					addSubtitle(false, selectedItem, newItem);
				}	
			}
		};
		
		deleteAction = new Action("삭제") {
		    @Override
		    public void run() {
		        IStructuredSelection selection = subtitleTableViewer.getStructuredSelection();
		        
		        // remove(Object) drops the first element equal to each selected cue.
		        for (Iterator<?> iterator = selection.iterator(); iterator.hasNext(); ) {
		            SubtitleCue cue = (SubtitleCue) iterator.next();		           
		            subtitleCueList.remove(cue);		            
		        }
		        
		        subtitleTableViewer.refresh();
		    }
		};
		
		menuManager.add(beforeAddAction);
		menuManager.add(afterAddAction);
		menuManager.add(splitAction);
		menuManager.add(deleteAction);
		
		Control control = subtitleTableViewer.getControl();
		Menu menu = menuManager.createContextMenu(control);
		control.setMenu(menu);
		
		beforeAddAction.setEnabled(false);
	    afterAddAction.setEnabled(false);
	    deleteAction.setEnabled(false);
	}
	
	/**
	 * Adds a 3-second cue starting at the player's current time. It goes before the first cue, in
	 * list order, that starts later. For example, at 10000 ms it creates a 10000–13000 cue and
	 * places it ahead of that cue, or appends it when no cue starts later. The placement is only
	 * chronological when the list is ordered by start time.
	 */
	private void currentPlaytimeAdd() {
		if(mainPlayer == null) return;
		
		long currentTime = mainPlayer.getPlayer().getTime();
		SubtitleCue afterCue = null;
		for(SubtitleCue cue : subtitleCueList) {
		    long st = cue.getStartTime().getTime();
		    if (st > currentTime) {
		        afterCue = cue; 
		        break; 
		    }
		}

		SrtCue cue = new SrtCue();
		SubtitleTimeCode st = new SubtitleTimeCode(currentTime);
		
		// 시작 시간과 끝 시간을 설정하고 큐를 리스트에 추가합니다.
		long endTime = currentTime + 3000L; // 3초 뒤
		SubtitleTimeCode et = new SubtitleTimeCode(endTime); // 3초 뒤
		cue.setStartTime(st);
		cue.setEndTime(et);
		
		// 이후에 시작하는 자막이 있으면 그 앞에, 없으면 맨 끝에 추가
		if(afterCue != null) {
			// Takes the "before" path, so the new cue takes afterCue's index and pushes afterCue
			// down one row.
			addSubtitle(true, afterCue, cue);
		} else {
			// A null selection gives index -1, so the cue is appended and the last row is
			// selected.
			addSubtitle(false, null, cue);
		}
	}
	
	
	/**
	 * Inserts a cue relative to selectedItem and selects the new row. "Before" keeps the selected
	 * cue's index, so the insertion pushes the selected cue down. "After" uses the index plus one.
	 * A non-null newItem is inserted as given and the built cue is dropped. With before set,
	 * selectedItem must be non-null.
	 */
	private void addSubtitle(boolean before, SubtitleCue selectedItem, SubtitleCue newItem) {
		int index = -1;
		if(selectedItem != null) {
			index = subtitleCueList.indexOf(selectedItem);
		}
		
		// Create new cue
		SrtCue cue = null;
		
		if(before) {
			// insert before, index
			long eTime = selectedItem.getStartTime().getTime();
			// Clamped at zero: a selected cue starting at 2000 ms yields a 0–2000 cue.
			long sTime = eTime - 3000L; // 일단 3초 전을 시작 초로 추가
			if(sTime < 0) {
				sTime = 0;
			}
			
			SubtitleTimeCode st = new SubtitleTimeCode(sTime);
			SubtitleTimeCode et = new SubtitleTimeCode(eTime);
			
			cue = new SrtCue();
			cue.setStartTime(st);
			cue.setEndTime(et);			
		} else {
			// insert after, index + 1
			if(index != -1) {
				index++;
			}
			
			if(selectedItem != null) {
				long sTime = selectedItem.getEndTime().getTime();
				// A selected cue ending at 7000 ms yields a 7000–10000 cue.
				long eTime = sTime + 3000L; // 일단 3초 후를 끝초로 추가
				
				SubtitleTimeCode st = new SubtitleTimeCode(sTime);
				SubtitleTimeCode et = new SubtitleTimeCode(eTime);
				
				cue = new SrtCue();
				cue.setStartTime(st);
				cue.setEndTime(et);		
			}				
		}
		
		if(index != -1) {
			if(newItem != null) {
				subtitleCueList.add(index, newItem);
			} else {
				if(cue != null) {
					// Both branches put the cue at the end when the index equals the list size.
					if(!before && index == subtitleCueList.size()) {
						subtitleCueList.add(cue);						
					} else {
						subtitleCueList.add(index, cue);
					}
				}
			}
		} else {
			// Reached when no cue was selected, or when the selected cue is no longer in the list.
			// Without newItem nothing is added, and selectRow(-1) then does nothing.
			if(newItem != null) {
				subtitleCueList.add(newItem);
				index = subtitleCueList.size()-1;
			}
		}
		
		subtitleTableViewer.refresh();
		
		// Detail mode shows the end-time column and allows time editing, so the new cue's times
		// can be adjusted right away.
		if(!detailModMode) {
			// 디테일 모드가 아니면 기본모드이므로 디테일로 전환해줘야 함
			modModeChange(true);
		}
		
		selectRow(index);
	}
	
	/**
	 * Basic mode hides the end-time column with a zero weight and zero width and gives most of the
	 * width to the text. Detail mode shows all three columns. The switch is set to match because
	 * this method is also called from code, not only from the switch.
	 */
	private void modModeChange(boolean detailModMode) {
		this.detailModMode = detailModMode;
		
		if(detailModMode) {
			tableColumnLayout.setColumnData(startTimeColumn.getColumn(), new ColumnWeightData(20, 100));
			startTimeColumn.getColumn().setResizable(true);
			
			tableColumnLayout.setColumnData(endTimeColumn.getColumn(), new ColumnWeightData(20, 100));
			endTimeColumn.getColumn().setResizable(true);
			
			tableColumnLayout.setColumnData(textColumn.getColumn(), new ColumnWeightData(60, 200));
			textColumn.getColumn().setResizable(true);
			
			startTimeColumn.getColumn().pack();
			endTimeColumn.getColumn().pack();
		} else {
			tableColumnLayout.setColumnData(startTimeColumn.getColumn(), new ColumnWeightData(20, 100));
			startTimeColumn.getColumn().setResizable(true);
			
			// 기본 모드에서는 끝 시간 칼럼을 숨긴다.
			tableColumnLayout.setColumnData(endTimeColumn.getColumn(), new ColumnWeightData(0, 0));
			endTimeColumn.getColumn().setWidth(0);
			endTimeColumn.getColumn().setResizable(false);
			
			tableColumnLayout.setColumnData(textColumn.getColumn(), new ColumnWeightData(80, 200));
			textColumn.getColumn().setResizable(true);
			
			startTimeColumn.getColumn().pack();
		}
		
		// Lays out the table again so the new column weights take effect.
		subtitleTableViewer.getTable().layout();		
		
		modModeChangeBtn.setSelection(detailModMode);
	}
	
	/**
	 * The index is checked against the table's item count; row order equals list order because the
	 * viewer has no sorter or filter.
	 */
	public void selectRow(int index) {
		// 유효한 인덱스인지 확인
		if (index >= 0 && index < subtitleTableViewer.getTable().getItemCount()) {
			// Table의 모든 아이템을 가져옵니다.
			TableItem[] items = subtitleTableViewer.getTable().getItems();

			// 선택할 아이템
			TableItem itemToSelect = items[index];

			// Table 위젯에 대해 선택을 설정합니다.
			subtitleTableViewer.getTable().setSelection(itemToSelect);

			// 선택한 아이템을 스크롤하여 보이도록 합니다.
			subtitleTableViewer.getTable().showItem(itemToSelect);
		}
	}
	
	/**
	 * One editing class serves both time columns; startCol selects which time it reads and writes.
	 */
	private class TimeEditingSupport extends EditingSupport {
		private TextCellEditor textCellEditor;
		
		private boolean startCol = true;
		private Color errorColor = AMColor.COLOR_RED; 
		
		TimeEditingSupport(TableViewer viewer, boolean startCol) {
			super(viewer);
			textCellEditor = new TextCellEditor(viewer.getTable()); 
			this.startCol = startCol;
		}
		@Override
		protected CellEditor getCellEditor(Object element) {
			return textCellEditor;
		}
		@Override
		protected boolean canEdit(Object element) {
			
			// Times can only be edited in detail mode.
			if(detailModMode) {
				// 디테일 수정 모드에서만 수정 가능하도록 설정한다.
				return true;
			}
			
			return false;
		}
		@Override
		protected Object getValue(Object element) {
			SrtCue subtitle = (SrtCue) element;
			if(startCol) {
				return subtitle.getStartTime().toString();
			} else {
				return subtitle.getEndTime().toString();
			}
		}
		/**
		 * Input that does not match the SRT time pattern is dropped without a message, and a time
		 * that converts to 0 ms is not applied. update redraws only the edited row.
		 */
		@Override
		protected void setValue(Object element, Object value) {
			SrtCue subtitle = (SrtCue)element;			
			String val = (String)value; 
			
			// SRT 시간 형식 체크
			if(!TimeUtils.isSrtTimePtn(val)) {
				return;
			}
			
			long ms = TimeUtils.srtTimeStringToMilliseconds(val);
			
			if(ms > 0) {
				SubtitleTimeCode timeCode =  new SubtitleTimeCode(ms);				
				if(startCol) {
					subtitle.setStartTime(timeCode);
				} else {
					subtitle.setEndTime(timeCode);				
				}
				
				getViewer().update(element, null);
			}
		}
	}
	
	/**
	 * Text cells are editable in either mode.
	 */
	private class SubtitleTextEditingSupport extends EditingSupport {
        private TextCellEditor textCellEditor;

        SubtitleTextEditingSupport(TableViewer viewer) {
            super(viewer);
            textCellEditor = new TextCellEditor(viewer.getTable());
        }

        @Override
        protected CellEditor getCellEditor(Object element) {
            return textCellEditor;
        }

        @Override
        protected boolean canEdit(Object element) {            
            return true;
        }

        @Override
        protected Object getValue(Object element) {
            return ((SrtCue) element).getText();
        }

        /**
         * All existing lines are replaced by one line holding the edited string as plain text.
         */
        @Override
        protected void setValue(Object element, Object value) {        	
            SrtCue subtitle = (SrtCue) element;
            subtitle.getLines().clear();
            SubtitleTextLine line = new SubtitleTextLine();
            line.addText(new SubtitlePlainText((String)value));
            subtitle.addLine(line);
            
            getViewer().update(element, null);
        }
    }
	
	/**
	 * A two-column grid: the notice label and the save button span both columns, and the mode
	 * switch and the play-time button share the last row.
	 */
	private void createSubtitleEditor(Composite parent) {
		Color backColor = AMColor.getDark_BackgroundColor40_42_58();
		Composite editorComposite = new Composite(subtitleComp, SWT.NULL);
		editorComposite.setBackground(backColor);
		
	    GridLayoutFactory.fillDefaults().margins(10, 10).numColumns(2).applyTo(editorComposite);
	    GridDataFactory.fillDefaults().grab(true, false).align(SWT.CENTER, SWT.CENTER).applyTo(editorComposite);
	    
	    Label lbl = new Label(editorComposite, SWT.NONE);
	    lbl.setBackground(backColor);
	    lbl.setForeground(AMColor.getDark_FontColor_193_170_108());
	    lbl.setAlignment(SWT.CENTER);
	    GridDataFactory.fillDefaults().grab(true, true).span(2, 1).align(SWT.FILL, SWT.FILL).applyTo(lbl);
	    lbl.setText("현재 SRT 파일만 수정 가능합니다.");
	    
	    Chips saveBtn = new Chips(editorComposite, SWT.PUSH);	    
	    saveBtn.setImage(AMImages.Save.getImage());
	    saveBtn.setText("변경 저장하기");
	    saveBtn.setBackground(backColor);
	    saveBtn.setChipsBackground(AMColor.COLOR_DARK_GRAY);
	    saveBtn.setForeground(AMColor.COLOR_WHITE);
	    saveBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {				
				// 메인 플레이어에게 자막저장 이벤트를 날려준다.				
				
				if(loadFailed) {
					AMDialog.error(subtitleComp.getShell(), "Error", "자막 파일을 읽지 못해 저장하지 않습니다. 파일을 확인해주세요.");
					return;
				}
				
				if(!AMDialog.isConfirmed(subtitleComp.getShell(), "확인", "변경된 자막 정보를 파일로 저장 하시겠습니까?")) {
					return;
				}
				
				saveSubtitles();
			}
		});
	    
	    GridDataFactory.fillDefaults().grab(true, true).span(2, 1).align(SWT.FILL, SWT.FILL).applyTo(saveBtn);
	    
	    modModeChangeBtn = new SwitchButton(editorComposite, SWT.NONE);	    
	    modModeChangeBtn.setInsideMargin(3, 1);
	    modModeChangeBtn.setSelection(false);
	    modModeChangeBtn.setText("상세수정모드");
	    modModeChangeBtn.setBackground(backColor);
	    modModeChangeBtn.setForeground(AMColor.COLOR_WHITE);
	    // Switching calls modModeChange, which changes the layout and the time-editing rule
	    // together.
	    modModeChangeBtn.addSelectionListener(new SelectionListener() {			
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean isDetailMode = modModeChangeBtn.getSelection();
				modModeChange(isDetailMode);
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {			
			}
		});
	    
	    
	    Chips currentPlayAddBtn = new Chips(editorComposite, SWT.PUSH);	    
	    currentPlayAddBtn.setText("재생시점 자막 추가");
	    currentPlayAddBtn.setBackground(backColor);
	    currentPlayAddBtn.setChipsBackground(AMColor.COLOR_DARK_GRAY);
	    currentPlayAddBtn.setForeground(AMColor.COLOR_WHITE);
	    currentPlayAddBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {				
				currentPlaytimeAdd();
			}
		});	    	
	    
	}
	
	/**
	 * Reloads the cue list for the given play item. The list is cleared in place, so a refresh
	 * shows it empty when it is already the input. The .srt path is the movie path returned by
	 * FileUtil.getExceptExt with ".srt" appended. A missing file gives an empty table. A disposed
	 * table or a null item returns before the list is touched.
	 */
	@Override
	public void dataLoading(PlayListService.PlayItem changeItem) {
		if (subtitleTableViewer.getTable().isDisposed()) {
			return;
		}		
		
		if(changeItem == null)
			return;
		
		subtitleCueList.clear();
		loadFailed = false;
		
		MovieFileEntity mFile = changeItem.getMovieFileEntity();
		// An item without a movie file has no subtitle file, so the table is left empty.
		if(mFile == null) {
			subtitleTableViewer.refresh();
			return;
		}
 				
		String srtFilePath = FileUtil.getExceptExt(mFile.getFilePath());
		
		srtFilePath = srtFilePath + ".srt";
		
		File srtFile = new File(srtFilePath);
		if(srtFile.exists()) {
			// 인코딩 찾기
			String charset = FileUtil.findCharset(srtFilePath);
			if(charset == null) {
				// UTF-8 is used when charset detection returns null.
				charset = "UTF-8";
			}
			
			SrtParser sp = new SrtParser(charset);
			try {
				// try-with-resources closes the file stream. The appended blank lines are encoded
				// in the same charset as the file.
				try (InputStream is = new FileInputStream(srtFile)) {
					// The parser keeps a cue only once a blank line follows it, so one is added for a
					// file whose last cue ends the file.
					SrtObject so = sp.parse(new SequenceInputStream(is, new ByteArrayInputStream("\n\n".getBytes(charset))));	
					
					// Cues are added only after parse returns, so a parse error leaves the list
					// empty.
					for(SubtitleCue cue : so.getCues()) {
						subtitleCueList.add(cue);
					}
				}
			} catch (Exception e) {				
				e.printStackTrace();
				// Marks this file as unreadable until the next successful dataLoading call clears
				// the flag.
				loadFailed = true;
				AMDialog.error(subtitleComp.getShell(), "Error", "자막 파일 읽기 중 오류 발생: " + e.getMessage());
			}
			
		}
					
		
		subtitleTableViewer.setInput(subtitleCueList);
		subtitleTableViewer.refresh();		
	}
	
	@Inject @Optional 
	public void subtitleChanged(@UIEventTopic("TOPIC_BRAMETIX/SUBTITLE_CHAGE") MovieFileEntity entity) {
		
		PlayListService.PlayItem playItem = PlayListService.getInstance().makePlayItem(entity);
		
		// 동적 데이터 로딩
		dataLoading(playItem);
	}
	
	/**
	 * Writes the whole list to the .srt path derived from PlayListService's current play item, the
	 * same way dataLoading derives it. The file is written in UTF-8 whatever charset it was read
	 * with. An item without a movie file returns without writing or posting.
	 */
	private void saveSubtitles() {
		
		PlayListService.PlayItem playItem = PlayListService.getInstance().getPlayItem();
		
		if(playItem == null || playItem.getMovieFileEntity() == null) 
			return;
		
		MovieFileEntity mFile = playItem.getMovieFileEntity();
						
		String srtFilePath = FileUtil.getExceptExt(mFile.getFilePath());
		
		srtFilePath = srtFilePath + ".srt";
		SrtObject so = new SrtObject();
		so.setCues(subtitleCueList);

		try {				
			try (OutputStream os = new FileOutputStream(srtFilePath)) {
				// UTF-8로 저장
				SrtWriter sw = new SrtWriter("UTF-8");
				sw.write(so, os);
			}
				
		} catch (Exception e) {
			System.err.println("파일 쓰기 중 오류 발생: " + e.getMessage());
			AMDialog.error(subtitleComp.getShell(), "Error", "자막 쓰기 중 오류 발생"); 	
		}
				
		// 메인 플레이어에게 자막리로드 하도록 해야한다.
		long cTime = mainPlayer.getPlayer().getTime();
		
		// Sends the player's current time, taken from the same getTime used to seek to cue start
		// times, to subscribers of the save topic.
		eventBroker.post("TOPIC_BRAMETIX/SUBTITLE_SAVE", cTime);	
	}
	
	@Override
	public Composite getControl() {
		return subtitleComp;
	}

	/**
	 * Disposes the root composite, and with it the table and editor widgets, unless it is already
	 * disposed.
	 */
	@PreDestroy
	public void destroy() {
		if(!subtitleComp.isDisposed()) {
			subtitleComp.dispose();
		}
	}
}
