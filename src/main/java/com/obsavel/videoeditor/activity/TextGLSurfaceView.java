/*
 * Draws text overlays in a translucent OpenGL layer stacked over a video surface and lets the user
 * drag a text item while the player is paused. Most methods pass straight through to a TextRender
 * created in the constructor, which holds the geometry, timestamp and update mode; frames are
 * drawn only on request. During a drag each accepted move sets MOVE_UPDATE and release sets
 * FORCE_UPDATE, and the last accepted touch point is kept so a release at a rejected point puts
 * the text back there.
 */
package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.obsavel.videoeditor.tool.EdLog;

import org.melvetor.danmaku.player.AbsMediaPlayer;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.TextEntity;

public class TextGLSurfaceView extends GLSurfaceView{
	
	private TextRender glTextRender=null;
	/**
	 * True from a down inside the text area until the matching up; only while it is true do move
	 * events reposition the text.
	 */
	private boolean mTextMoving = false;
	/**
	 * Dragging is ignored while this is null or playing.
	 */
	private AbsMediaPlayer mGLMediaPlayer=null; 
	
	/**
	 * Last touch point the renderer accepted; they start at 0, so a drag with no accepted move
	 * that ends at a rejected point puts the text at (0,0).
	 */
	int current_x=0;
	int current_y=0;
	
	
	public TextGLSurfaceView(Context context) {
		super(context);
		
		setZOrderOnTop(true);
		// An 8-bit RGBA config with 16-bit depth and no stencil, together with the translucent
		// holder format, gives the layer an alpha channel so the video below shows through.
		setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		
		setZOrderMediaOverlay(true);
		setZOrderOnTop(true); 
		
		glTextRender = new TextRender(context);
		// setRenderer must come before setRenderMode; GLSurfaceView accepts a render mode only
		// once its renderer exists.
		setRenderer(glTextRender);
		// Frames are drawn only when requestRender is called, not continuously.
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}
	
	/**
	 * Stores the player for touch gating and passes all geometry to the renderer.
	 */
	public void SetSurfaceView(SurfaceView videoview,AbsMediaPlayer mediaplayer,int display_width,int display_height,int screen_width,int screen_height,int real_offsetX,int real_offsetY,int max_width,int max_height){
		mGLMediaPlayer = mediaplayer;
		glTextRender.setSufaceView(videoview,display_width,display_height,screen_width,screen_height,real_offsetX,real_offsetY,max_width,max_height);
	}
	
	public void ResetMediaPlayer(AbsMediaPlayer mediaplayer,MediaClip mediaClip){
		mGLMediaPlayer = mediaplayer;
		glTextRender.setMediaClip(mediaClip);
	}
	
	public void setVideoWidthHeight(int x, int y,int rotate_degree) {
		glTextRender.setVideoWidthHeight(x,y,rotate_degree);
	}

	public void releaseRenderBitmap(){
		glTextRender.releaseBitmap();
	}
	
	public void setCurTimestamp(int timestamp) {
		glTextRender.setCurrTimestamp(timestamp);
	}
	
	/**
	 * Switches back to DEFAULT_UPDATE without requesting a frame.
	 */
	public void resetTextRenderState(){
		glTextRender.setUpdateMode(TextRender.DEFAULT_UPDATE);
	}
	
	
	public void requestDefaultRender() {
		EdLog.e( "VIDEOEDIT", "requestDefaultRender entry" );
		requestRender();
	}
	
	public void requestMoveRender(){
		glTextRender.setUpdateMode(TextRender.MOVE_UPDATE);
		requestDefaultRender();
	}
	
	public void requestForceRender(TextEntity textEntity){
		EdLog.e( "VIDEOEDIT", "requestForceRender entry" );
		// A null entity leaves the render mode unchanged and requests no frame.
		if(textEntity!=null){
			glTextRender.setForceUpdate(textEntity);
			requestRender();
		}
	}
	
	public int isUpdateBlocking() {
		return glTextRender.mUpdateBlocking;
	}
	
	public int[] getAbsoluteOffset(){
		return glTextRender.getAbsoluteOffset();	
	}
	
	public int[] getCenterPosition(){
		return glTextRender.getCenterPosition();
	}
	
	public int[] getScreenSize(){
		return glTextRender.getDisplayScreenSize();
	}
	
	public int[] getVideoSize(){
		return glTextRender.getVideoSize();
	}
	
	public int checkTextParamValid(TextEntity textEntity){
		return glTextRender.checkTextParamValid(textEntity);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Returns true only for steps of a drag on the text; if ACTION_DOWN is not consumed,
		// Android sends this view no further events for that gesture.
		boolean consume = false;
      	float tx = e.getX();
        float ty = e.getY();
        
        EdLog.e( "VIDEOEIT", "$$$ onTouchEvent " + tx + ":" + ty );
        if(mGLMediaPlayer!=null&&!mGLMediaPlayer.isPlaying()){
        
	        switch( e.getAction() )
	        {
	        case MotionEvent.ACTION_DOWN:
	        	EdLog.e( "TEXTGLSurfaceview", "ACTION_DOWN Event" );
	        	//判断是否点击到有效区域,然后开始移动特效
				if(glTextRender.isTextInArea( (int)tx, (int)ty )){
	        		consume = true;
	            	mTextMoving = true;
				}
				
	            break;
	            
	        case MotionEvent.ACTION_MOVE:
	        	EdLog.e( "TEXTGLSurfaceview", "ACTION_MOVE Event" );
	        	
	        	if(mTextMoving){
	        		//如果是有效区域，则进行相应移动
	        		if(glTextRender.updateTextPosition( (int)tx, (int)ty )){
		        		glTextRender.setUpdateMode(TextRender.MOVE_UPDATE);
		        		requestDefaultRender();

		        		current_x=(int)tx;
		        		current_y=(int)ty;
		        		
		        		consume = true;
	        		}
	        	}
	        	
	            break;
	        case MotionEvent.ACTION_UP:
	        	EdLog.e( "TEXTGLSurfaceview", "ACTION_UP Event" );
	            //判断是否点击到有效区域,然后停止移动特效,并刷新surfaceview
	        	if(mTextMoving){
		        	// A final position the renderer accepts is kept and drawn with FORCE_UPDATE.
		        	if(glTextRender.updateTextPosition( (int)tx, (int)ty )){
		        		
		        		glTextRender.setUpdateMode(TextRender.FORCE_UPDATE);
		        		requestDefaultRender();
		        		
		        		consume = true;
		        		mTextMoving = false;
		        	}
		        	else{
		        		
		        		// A rejected final position is replaced by the last accepted point before
		        		// the forced redraw.
		        		glTextRender.updateTextPosition(current_x, current_y);
		        		glTextRender.setUpdateMode(TextRender.FORCE_UPDATE);
		        		requestDefaultRender();
		        		
		        		consume = true;
		        		mTextMoving = false;
		        	}
	        	}
	
	        	
	            break;
	        case MotionEvent.ACTION_OUTSIDE:
	        	EdLog.e( "TEXTGLSurfaceview", "ACTION_OUTSIDE Event" );
	        	
	        	break;
	        }
        }

        return consume;
	}
}
