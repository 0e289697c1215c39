/*
 * Public-field holder for a server response; the block-user call in MainActivity uses it as its
 * body type.
 */
package com.belvovio.freevideochat;

import java.util.ArrayList;

/*
 * This is Common API Response DTO
 */

public class VideoCallUserModel {


    public String room_id;
    public boolean block_status;
    public String video_link;
    public ArrayList<StunServerModel> stun_server;
    public int video_count;
    public String user_id;

}
