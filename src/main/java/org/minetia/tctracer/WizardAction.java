package org.minetia.tctracer;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * This is a more or less generic wizard action that implements some indication
 * of the status (completed or not), and providing text and help items as
 * determined by language values. This can be associated to any action so that
 * it triggers the forwarding action.
 * 
 * This is a full implementation. It could also be wrapped or subclassed to add
 * further features as needed.
 * 
 */

public class WizardAction extends AbstractAction implements PropertyChangeListener {

	private static final long serialVersionUID = 1L;

	// bound property to signal a change in the active (selected) state of this single button
	public static final String ACTIVE = "active";

	private Action forward;
	private boolean complete;
	private boolean active;

	private String textBaseKey;
	private String iconBaseName;
	private Icon normalIcon;
	private Icon completeIcon;

	private JButton button;
	private Font origFont;
	private Font boldFont;

	/**
	 * The forward action must be non-null and the text key non-empty, while the icon name may be
	 * null to fall back to the forward action's icon. Registering here means every property change
	 * of the forward action, including "enabled", is re-fired from this action.
	 */
	public WizardAction( Action forward, String textKey, String iconName ) {
		if( forward == null ) {
			throw new NullPointerException( "forwarding action must be specified" );
		}
		if( textKey == null || textKey.length()<1 ) {
			throw new IllegalArgumentException( "message key missing for text" );
		}
		this.forward = forward;
		textBaseKey = textKey;
		iconBaseName = iconName;

		forward.addPropertyChangeListener( this );
	}

	@Override
	public boolean isEnabled() {
		if( forward==null ) return false; // if no forward action then disable
		return forward.isEnabled(); // inherit enabled flag from forward action
	}

	public boolean isComplete() {
		return complete;
	}
	public void setComplete( boolean v ) {
		if( v != complete ) {
			complete = v;
			// icon changed...
			Icon oldVal, newVal;
			if( complete ) {
				oldVal = getNormalIcon();
				newVal = getCompleteIcon();
			} else {
				oldVal = getCompleteIcon();
				newVal = getNormalIcon();
			}
			// This fires after complete is updated, so listeners re-reading SMALL_ICON through
			// getValue get the new icon.
			firePropertyChange( Action.SMALL_ICON, oldVal, newVal );
		}
	}

	public boolean isActive() {
		return active;
	}
	public void setActive( boolean v ) {
		if( v != active ) {
			boolean old = active;
			active = v;
			// The button font is switched before the event fires, so listeners see the updated
			// button.
			updateButton();
			firePropertyChange( ACTIVE, old, active );
		}
	}

	@Override
	public void actionPerformed( ActionEvent e ) {
		if( forward != null ) {
			forward.actionPerformed( e );
		}
	}

	@Override
	public Object getValue( String key ) {
		if( key.equals( Action.SMALL_ICON ) && iconBaseName != null ) {
			if( isComplete() ) {
				return getCompleteIcon();
			}
			return getNormalIcon();
		}
		if( key.equals( Action.NAME ) && textBaseKey != null ) {
			return loadText( "Text" );
		}
		if( key.equals( Action.SHORT_DESCRIPTION ) && textBaseKey != null ) {
			return loadText( "TTip" );
		}

		// defer to forwarded action for other values
		if( forward != null ) {
			return forward.getValue( key );
		}
		return null; // this is the default
	}

	@Override
	public void propertyChange( PropertyChangeEvent e ) {
		// simply fire the same property change as in the forwarded action
		firePropertyChange( e.getPropertyName(), e.getOldValue(), e.getNewValue() );
	}

	// private methods

	private String loadText( String part ) {
		if( textBaseKey == null ) {
			// no text was specified in constructor, so there is no (configured) text to return!
			return null;
		}
		if( part == null || part.length()<1 ) {
			return Main.loadString(textBaseKey);
		}
		return Main.loadString(textBaseKey + part);
	}

	private Icon getNormalIcon() {
		if( normalIcon == null ) {
			normalIcon = loadIcon( null );
		}
		return normalIcon;
	}

	private Icon getCompleteIcon() {
		if( completeIcon == null ) {
			completeIcon = loadIcon( "_ok" );
		}
		return completeIcon;
	}

	// Icon file names end with a size indication, e.g. 'toolbar/word24'.
	// The suffix is inserted before the trailing size digits, so that
	// 'toolbar/word24' becomes 'toolbar/word_ok24'. Names without at least
	// two trailing digits get the suffix appended at the end.
	private ImageIcon loadIcon( String suffix ) {
		if( iconBaseName == null ) {
			return null;
		}
		String name;
		if( suffix==null || suffix.length()<1 ) {
			name = iconBaseName;
		} else {
			int i, l = iconBaseName.length();
			for( i=l; i>0; i-- ) {
				if( ! Character.isDigit( iconBaseName.charAt( i-1 ) ) ) {
					break;
				}
			}
			// Here i is the index of the first trailing digit, e.g. 'toolbar/word24' has l=14 and
			// i=12.
			if( i<l-1 ) {
				String base = iconBaseName.substring(0, i);
				String size = iconBaseName.substring(i);
				name = base + suffix + size;
			} else {
				name = iconBaseName + suffix;
			}
		}
		return Main.loadIcon( name );
	}

	protected void setButton( JButton btn ) {
		if( btn == button ) {
			return;
		}
		button = btn;
		// Clearing boldFont makes the next activation capture the new button's font.
		boldFont = null;
		updateButton();
	}

	private void updateButton() {
		if( button == null ) {
			return;
		}
		if( active ) {
			if( boldFont==null ) {
				origFont = button.getFont();
				boldFont = origFont.deriveFont(Font.BOLD);
			}
			button.setFont( boldFont );
		}
		else if( origFont!=null ) {
			button.setFont(origFont);
		}
	}
}
