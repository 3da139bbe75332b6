/*
 * JNA structure of an int followed by a string, used as the WM_COPYDATA payload. The Pointer
 * constructor maps existing native memory and reads it into the fields at once.
 */
package com.brametix.player.potplayer;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class MsgStruct extends Structure
{
	public MsgStruct() 
	{
        super();
    }
	
    public MsgStruct(Pointer p) 
    {
        super(p);
        read();  // 아래 get - 함수로 읽어오기전에 먼저 read 실행 한번 함.
    }
    
	public int number = -1;
	public String message = "";
	
	@Override
    protected List<String> getFieldOrder() 
	{
        return Arrays.asList(  
        		"number"
        		,"message"
        );
    }

	@Override
	public String toString()
	{
		return number + " / " + message; 
	}
    
}
