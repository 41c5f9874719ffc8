package com.syrorex.webapp.datamember;

/**
 * One bottom toolbar item: the action or link it runs and the icon it shows.
 */
public class DataMembers_Toolbar {
    /**
     * Sent as the handle_intent "name" and used as the icon's description.
     */
    public String value;
    public String imgurl;
}
