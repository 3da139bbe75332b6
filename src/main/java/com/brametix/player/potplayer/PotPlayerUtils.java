/*
 * Static helpers that find the running player window among the desktop windows, control it with
 * Win32 messages, and read and write .pbf bookmark files next to a movie. Window lookup runs from
 * getWindowId to getHwnd, and showTopWindow, quit, mute and test all start from getHwnd, so each
 * call searches the window list again. writePBF and readPBF share one line format,
 * index=timeMs*title*. Whether the player is installed is decided once, when the class loads.
 */
package com.brametix.player.potplayer;

import com.brametix.core.jna.EnumWindows;
import com.brametix.core.jna.os.OSDesktopWindow;
import com.brametix.core.util.ProgramInfo;
import com.brametix.entity.MovieFileEntity;
import com.brametix.javacv.entity.TimelineEntity;
import com.brametix.javacv.type.TimelineType;
import com.brametix.util.file.FileUtil;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.BaseTSD;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.User32;
import com.sun.jna.platform.win32.WinDef.HINSTANCE;
import com.sun.jna.platform.win32.WinDef.HWND;
import com.sun.jna.platform.win32.WinDef.LPARAM;
import com.sun.jna.platform.win32.WinDef.LRESULT;
import com.sun.jna.platform.win32.WinDef.WPARAM;
import com.sun.jna.platform.win32.WinUser;
import com.sun.jna.platform.win32.WinUser.COPYDATASTRUCT;
import com.sun.jna.platform.win32.WinUser.HHOOK;
import com.sun.jna.platform.win32.WinUser.HOOKPROC;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PotPlayerUtils
{
	private final static Logger logger = LoggerFactory.getLogger(PotPlayerUtils.class);
	
	/**
	 * This flag is set only by the static block below, so an install made while the application is
	 * running is not seen.
	 */
	private static boolean hasPotPlayer = false;
	
	static 
	{
		ProgramInfo programInfo = ProgramInfo.getProgram("dpl");
		if (programInfo!=null)
		{
			hasPotPlayer = true;
		}
	}


	public static boolean hasPotPlayer()
	{
		return hasPotPlayer;
	}

	
	/**
	 * Returns the id of the first desktop window whose command contains "potplayer" when compared
	 * in lower case, or -1 when no window matches.
	 */
	public static long getWindowId()
	{
		List<OSDesktopWindow> windows = EnumWindows.queryDesktopWindows(true);
		long winId = -1;
		for(OSDesktopWindow win : windows) 
		{
			String command = win.getCommand();
			if (command!=null && command.toLowerCase().contains("potplayer"))
			{
				winId = win.getWindowId();
				break;
			}
		}

		return winId;
	}

	public static HWND getHwnd()
	{
		long wid = getWindowId();
		// Ids of zero or less, including the -1 not-found result, give null, so callers test for
		// null instead of -1.
		if (wid>0)
		{
			Pointer pt = Pointer.createConstant(wid);
			return new HWND(pt);
		}
		return null;
	}

	public static HWND showTopWindow()
	{
		HWND hwnd = getHwnd();
		if (hwnd!=null)
		{
			// ShowWindow returns whether the window was visible before the call; when it was not,
			// the window is restored but not raised, and null is returned.
			boolean ret = User32.INSTANCE.ShowWindow(hwnd, WinUser.SW_RESTORE);
			if (ret)
			{
				User32.INSTANCE.BringWindowToTop(hwnd);
				return hwnd;
			}
		}
		return null;
	}

	public static void quit()
	{
		HWND hwnd = getHwnd();
		if (hwnd!=null)
		{
			// PostMessage only queues WM_QUIT and returns at once, so quit does not wait for the
			// player to exit.
			User32.INSTANCE.PostMessage(hwnd, WinUser.WM_QUIT, null, null);
		}
	}
	
	public static void mute()
	{
		HWND hwnd = getHwnd();
		if (hwnd!=null)
		{
			WPARAM wparam = new WPARAM(PotCmdDefine.POT_SET_MUTE.getValue());
			LPARAM lparam = new LPARAM(1);
			User32.INSTANCE.PostMessage(hwnd, WinUser.WM_USER, wparam, lparam);
		}
	}

	/**
	 * Builds the path in the movie's directory from its file name plus ".pbf", without checking
	 * whether either file exists.
	 */
	public static File getPbfFile(MovieFileEntity mFile)
	{
		if (mFile==null)
		{
			return null;
		}
		
		File file = new File(mFile.getFilePath());
		File dir = file.getParentFile();
		
		String pbfFileName = mFile.getFileName() + ".pbf";
		return new File(dir, pbfFileName);
	}
	
	public static void writePBF(MovieFileEntity mFile, List<TimelineEntity> timelineList, boolean overWrite)
	{
		// Nothing is written for an empty list or for one without user-type entries, so any
		// existing .pbf file is left untouched.
		if (timelineList.isEmpty())
		{
			return;
		}
		
		boolean hasUserType = false;
		for(TimelineEntity entity : timelineList)
		{
			if (entity.isUserType())
			{
				hasUserType = true;
				break;
			}
		}
		if (!hasUserType)
		{
			return;
		}
		
		File file = new File(mFile.getFilePath());
		if (!file.exists())
		{
			logger.warn("파일이 존재하지 않기에 PBF생성 Skip : "+mFile.getFilePath());
			return;
		}
		
		File pbfFile = PotPlayerUtils.getPbfFile(mFile);
		if (overWrite==false && pbfFile.exists())
		{
			logger.info("이미 PBF파일이 존재하기에 Skip : "+pbfFile.getAbsolutePath());
			return;
		}
		
		try
		{
			PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(pbfFile)));
			pw.println("[Bookmark]");
			
			int seq = 0;
			for(TimelineEntity entity : timelineList)
			{
				if (!entity.isUserType())
				{
					continue;
				}
				
				// For example, a user entry at 1000 ms named A that ends at 5000 ms writes
				// "0=1000*A* " and "1=5000*A End* ", and the next entry gets index 2.
				pw.println(seq + "="+entity.getTimeMs()+"*"+entity.getDisplayName()+"* ");
				
				// An end time of zero or less marks a point bookmark, so no End line is written
				// for it.
				if (entity.getTimeMsEnd()>0)
				{
					seq++;
					pw.println(seq + "="+entity.getTimeMsEnd()+"*"+entity.getDisplayName()+" End* ");
				}
				seq++;
			}
			pw.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			logger.error("writePBF error", e);
		}
	}
	
	/**
	 * Returns an empty list when the movie file is missing, null when the movie exists but has no
	 * .pbf file, and otherwise the parsed user-type entries.
	 */
	public static List<TimelineEntity> readPBF(MovieFileEntity mFile)
	{
		List<TimelineEntity> list = new ArrayList<>();
		
		File file = new File(mFile.getFilePath());
		if (!file.exists())
		{
			return list;
		}
		
		File dir = file.getParentFile();
		
		String pbfFileName = mFile.getFileName() + ".pbf";
		File pbfFile = new File(dir, pbfFileName);
		if (!pbfFile.exists())
		{
			return null;
		}		
		
		String encType = "UTF-8";
		try
		{
			// If charset detection returns null or throws, encType ends up as UTF-8.
			encType = FileUtil.findCharset(pbfFile.getAbsolutePath());
			if (encType==null)
			{
				encType = "UTF-8";
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(pbfFile.getAbsolutePath()), encType)))
		{
			//[Bookmark]
			//Count=19
			//0=422*0*
			//0=77693*새로운 북마크*#8A4F07*0*
			//0=4851986*새로운 북마크 End*#8A4F07*0*
			//1=422*0*
			//1=77693*새로운 북마크*#8A4F07*1*
			//1=4851986*새로운 북마크 End*#8A4F07*1*
			//2=49818*0*
			// ... ...
			
			Pattern p = Pattern.compile("([0-9]{1,3})(=)([0-9]{1,20})(\\*)(.*?)(\\*)");
			
			String line;
			TimelineEntity prevEntity = null;

			// Each line is searched with the pattern. Group 1 is a 1–3 digit index, group 3 is a
			// 1–20 digit time, and group 5 is the shortest text up to the next asterisk. Lines
			// such as [Bookmark] and Count=19 have no digit right before '=', so they do not match
			// and are skipped.
			while ((line = reader.readLine()) != null)
			{
				// A User-type entity tagged with the movie's doc id and media type is built for
				// every line, but it is kept only when the line is a matching start entry.
				TimelineEntity entity = new TimelineEntity();
				entity.setMediaId(mFile.getDocId());
				entity.setMediaType(mFile.getMediaType());
				entity.setTimelineType(TimelineType.User);
				
					
				Matcher m = p.matcher(line);
				if (m.find())
				{
					String seqStr = m.group(1);
					String timeMsStr= m.group(3);
					String title = m.group(5);
					
					int seq = Integer.parseInt(seqStr);
					long timeMs = Long.parseLong(timeMsStr);
					
					boolean isEndMark = false;
					// A title ending in " End", as writePBF writes a span's end, is an end line:
					// its time becomes the previous entry's end and no entry is added.
					if (title!=null && title.endsWith(" End"))
					{
						isEndMark = true;
					}
					
					if (isEndMark)
					{
						// 종료
						if (prevEntity!=null)
						{
							prevEntity.setTimeMsEnd(timeMs);
						}
						continue;
					}
					
					entity.setThumbSeq(seq);
					entity.setTimeMs(timeMs);
					entity.setLabel(title);
					
					list.add(entity);
					prevEntity = entity;
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return list;
	}
	
	
	/**
	 * Raises the player window and asks it, through a synchronous WM_COPYDATA send, for the file
	 * it is playing, then prints the structure and the payload read back.
	 */
	public static void test()
	{
		HWND hwnd = showTopWindow();
		
		HHOOK hook = null;
		try
		{
			
			if (hwnd!=null)
			{
				WPARAM wparam = new WPARAM(PotCmdDefine.POT_GET_PLAYFILE_NAME.value);
		        
				//현재 열려 있는 파일 얻기
		        MsgStruct myData = new MsgStruct();
		        myData.number = 5;
		        myData.write();

		        COPYDATASTRUCT copyDataStruct = new COPYDATASTRUCT();
		        copyDataStruct.dwData = new BaseTSD.ULONG_PTR(PotCmdDefine.POT_GET_PLAYFILE_NAME.value);
		        copyDataStruct.cbData  = myData.size();
		        copyDataStruct.lpData = myData.getPointer();
		        copyDataStruct.write();
		        
		        // WM_COPYDATA takes the address of the COPYDATASTRUCT in lParam, so the structure
		        // is written to native memory first and its address is passed as a number.
		        LPARAM sendData = new LPARAM(Pointer.nativeValue(copyDataStruct.getPointer()));
    		    // SendMessage blocks until the target window has processed the message.
    		    User32.INSTANCE.SendMessage(hwnd, WinUser.WM_COPYDATA, new WPARAM(0), sendData);
    		    
    		    
    		    System.out.println(copyDataStruct);
    		    MsgStruct msg = new MsgStruct(copyDataStruct.lpData);
    		    System.out.println(msg);
			}
		}
		finally
		{
			if (hook!=null)
			{
				User32.INSTANCE.UnhookWindowsHookEx(hook);
			}
		}
	}
	
	
	
	/**
	 * Installs a WH_CALLWNDPROC hook on the thread that owns the given window. Its callback prints
	 * each nCode and passes every call on to the next hook, and the returned handle is what
	 * UnhookWindowsHookEx needs.
	 */
	private static HHOOK hookwinProc(HWND hwndToHook)
	{
        final HOOKPROC hookProc = new HOOKPROC()
        {
        	public LRESULT callback(int nCode, WPARAM wParam, LPARAM lParam)
        	{
        		System.out.println("nCode:"+nCode);
        		
        		// Under the Win32 hook rules, a negative nCode must be passed straight to
        		// CallNextHookEx without processing.
        		if (nCode < 0)
				{
					return User32.INSTANCE.CallNextHookEx(null, nCode, wParam, lParam);
				}
        		
				try
				{
					return User32.INSTANCE.CallNextHookEx(null, nCode, wParam, lParam);
				}
				catch (Throwable t)
				{
					t.printStackTrace();
					return new LRESULT(0);
				}
        	}
        };
        
        HINSTANCE hInst = Kernel32.INSTANCE.GetModuleHandle(null);
        int threadtoHook = User32.INSTANCE.GetWindowThreadProcessId(hwndToHook, null);
        return User32.INSTANCE.SetWindowsHookEx(WinUser.WH_CALLWNDPROC, hookProc, hInst, threadtoHook);
	}

	
	public static void main(String[] args)
	{
		test();
	}
}
