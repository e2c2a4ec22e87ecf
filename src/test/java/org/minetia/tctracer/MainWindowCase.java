package org.minetia.tctracer;

import java.awt.Color;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/** Each test starts the main window on default preferences, and closes it after. */
abstract class MainWindowCase {
    /** The background the dialogs give a field they highlight as bad. */
    static final Color ERROR_BACK = new Color(255, 192, 204);

    Main main;

    @BeforeEach
    void startMainWindow() throws Exception {
        new UserPrefs().save();
        main = Gui.start();
    }

    @AfterEach
    void closeMainWindow() throws Exception {
        Gui.edt(main.frame::dispose);
    }
}
