package com.elvavia.IMObjects;

public class IMDocState
{
	public enum Status {
		Undefine,
		NotDownloaded,
		Pause,
		Waiting,
		Assembling,
		Downloading,
		Downloaded,
		Read,
		Buy
	}
	/**
	 * Assembling, Buy and any other value fall back to "notdownloaded", so they do not survive a
	 * round trip through stringToEnum.
	 */
	public static String enumToString(Enum<?> e)
	{
		if(e == Status.Read)
			return "read";
		if(e == Status.Downloaded)
			return "downloaded";
		if(e == Status.Downloading)
			return "downloading";
		if(e == Status.Undefine)
			return "undefine";
		if(e == Status.Pause)
			return "pause";
		if(e == Status.Waiting)
			return "waiting";
		return "notdownloaded";
	}
	
	public static Enum<Status> stringToEnum(String str)
	{
		// Matching is case-sensitive; unknown text gives Undefine, and a null string throws
		// NullPointerException.
		switch (str) {
		case "read":
			return Status.Read;
		case "downloading":
			return Status.Downloading;
		case "notdownloaded":
			return Status.NotDownloaded;
		case "downloaded":
			return Status.Downloaded;
		case "undefine":
			return Status.Undefine;
		case "pause":
			return Status.Pause;
		case "waiting":
			return Status.Waiting;
		case "assembling":
			return Status.Assembling;
		case "buy":
			return Status.Buy;

		default:
			break;
		}
		
		return Status.Undefine;
	}
}
