/*
 * Borderless button that shows one card image and, when pressed, plays that card only if its name
 * is in jb's allowed list. Dummy play shows the card's image in the top slot and player play in
 * the bottom slot. Either way the name is written to the stream and cleanUp runs.
 */
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class ClickableCard
	extends JButton
	implements MouseListener {
  
	public String name = "";  // name of the card
	public int imagePosition = 0;
	public jBridge jb;
  
	public ClickableCard( jBridge jb ) {
		this.jb = jb;
		this.addMouseListener( this );
		this.setMargin( new Insets( 0, 0, 0, 0 ) );
		this.setBorder( null );
		this.setFocusPainted( false );
		this.setContentAreaFilled( false );
	}
    
	  
	/**
	 * Membership is a linear scan. Dummy play wins if both flags are set, and nothing happens if
	 * neither is set.
	 */
	public void mousePressed( MouseEvent e ) {
		boolean allowed = false;
		
		for ( int i=0 ; i<jb.allowedCardsToPlay.length ; i++ ) {
			if ( name.equals(jb.allowedCardsToPlay[i]) ) { allowed = true; }
		}
		
		if ( !allowed ) {
			System.out.println("DEBUG : Card :"+name+": is not playable\n"+
							   "Not in list (length "+jb.allowedCardsToPlay.length+")");
			for ( int i=0 ; i<jb.allowedCardsToPlay.length ; i++ ) {
				System.out.println("DEBUG :"+jb.allowedCardsToPlay[i]+":");
			}
			return;
		}
		
		if ( jb.allowDummyPlay ) {
			jb.cfTop.setIcon( new ImageIcon(jb.cardImages[imagePosition]) );
			jb.writeToStream(name);
			cleanUp();
		} else if ( jb.allowPlayerPlay ) {
			jb.cfBottom.setIcon( new ImageIcon(jb.cardImages[imagePosition]) );
			jb.writeToStream(name);
			cleanUp();
		}
    }
	
	  
	/**
	 * Clearing both flags blocks further plays until one is set again. The button is left showing
	 * image 0 as "Backside".
	 */
	public void cleanUp() {
		jb.allowDummyPlay = false;
		jb.allowPlayerPlay = false;
		setIcon( new ImageIcon(jb.cardImages[0]) );	
		imagePosition = 0;
		name = "Backside";
	}
	
	  
	/**
	 * Unlike cleanUp, this leaves the icon and both flags unchanged.
	 */
	public void reset() {
		name = "";    // name of the card
		imagePosition = 0;     // position of its associated image in the card image array
	}
	  
	  
    public void mouseExited( MouseEvent e ) {}
    public void mouseEntered( MouseEvent e ) {}
    public void mouseReleased( MouseEvent e ) {}
    public void mouseClicked( MouseEvent e ) {}
}
