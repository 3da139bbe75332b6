/*
 * Command codes sent to the external player as message parameters; getValue returns each
 * constant's code unchanged.
 */
package com.brametix.player.potplayer;

public enum PotCmdDefine
{
	POT_GET_PLAYFILE_NAME	(24608)
	,POT_GET_MUTE	        (20497)
	,POT_SET_MUTE	        (20498)	
	,POT_SET_SHOW_MESSAGE	(24640)
	;
	
	int value = -1;
	
	private PotCmdDefine(int value)
	{
		this.value = value;
	}
	
	public int getValue()
	{
		return this.value;
	}
}
