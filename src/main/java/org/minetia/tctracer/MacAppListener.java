package org.minetia.tctracer;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationEvent;
import com.apple.eawt.ApplicationListener;

/**
 * Simple utility class to setup a listener for Mac OS-specific
 * events that happen on Mac's only, and are handled with the Mac
 * com.apple.eawt.Application class.
 */
public class MacAppListener
  implements ApplicationListener
{
	
  private Main _main;
	private static MacAppListener _listener;

  /**
   * Basic constructor that saves the containing main for the
   * callbacks.
   * 
   * @param main the main instance for app-level callbacks
   */
	public MacAppListener(Main main) {
		_main = main;
	}

  /** {@inheritDoc} */
	public void handleAbout(ApplicationEvent event) {
		// Without a main, the event stays unhandled and the system's default handling applies.
		if (_main != null) {
			event.setHandled(true);
			_main.doAbout();
		}
	}

  /** {@inheritDoc} */
  public void handleOpenApplication(ApplicationEvent event) {
  }

  /** {@inheritDoc} */
  public void handleOpenFile(ApplicationEvent event) {
  }

  /** {@inheritDoc} */
  public void handlePreferences(ApplicationEvent event) {
		if (_main != null) {
			event.setHandled(true);
			_main.doPreferences();
		}
	}

  /** {@inheritDoc} */
  public void handlePrintFile(ApplicationEvent event) {
  }

  /** {@inheritDoc} */
	public void handleQuit(ApplicationEvent event) {
		if (_main != null) {
			event.setHandled(true);
			_main.doExit();
			// Marking the quit unhandled after doExit leaves shutdown to doExit rather than
			// letting the system quit go ahead.
			event.setHandled(false);
		}
	}

  /** {@inheritDoc} */
  public void handleReOpenApplication(ApplicationEvent event) {
  }

  /**
   * Sets up application event handling for Mac OS.
   * 
   * @param main used support Mac event callbacks
   */
  public static void setup(Main main) {
    // get the singleton Mac app instance we will use
    Application macApp = Application.getApplication();
		if (macApp != null) {
			// Only one listener is ever registered. Later calls reuse it and keep the first main.
			if (_listener == null) {
				_listener = new MacAppListener(main);
				macApp.addApplicationListener(_listener);
			}
			// With no main the handlers do nothing, so the About and Preferences menu items are
			// only added when a main is given.
			if (main != null) {
				macApp.addAboutMenuItem();
				macApp.setEnabledAboutMenu(true);
				macApp.addPreferencesMenuItem();
				macApp.setEnabledPreferencesMenu(true);
			}
		}
	}

	
}
