package jp.ac.ixteria.edb.gui;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.image.BufferedImage;

// Drag and drop through the default drag source
public class EdbDnD {
	public static DragGestureRecognizer createDefaultDragGestureRecognizer(Component c,int actions,DragGestureListener l) {
		return DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(c,actions,l);
	}
	// Starts the drag; where the platform can, the image of c follows the cursor
	public static void startDrag(DragGestureEvent dge,Cursor cursor,Component c,Transferable tr,DragSourceListener l) {
		try {
			if(DragSource.isDragImageSupported() && c.getWidth()>0 && c.getHeight()>0) {
				BufferedImage img = new BufferedImage(c.getWidth(),c.getHeight(),BufferedImage.TYPE_INT_ARGB);
				Graphics g = img.getGraphics();
				c.paint(g);
				g.dispose();
				dge.startDrag(cursor,img,new Point(0,0),tr,l);
			} else {
				dge.startDrag(cursor,tr,l);
			}
		} catch(InvalidDnDOperationException ex) {
			// a drag is already running
			System.err.println(ex);
		}
	}
}
