package beltavik;

import java.awt.EventQueue;
import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import belberen.DownloadClient;
import belberen.Tracer;

/**
 * Drives the program's windows from a test: handlers run on the event thread, and a modal dialog
 * opened by a handler is waited for and answered while it shows.
 */
class Gui
{
    static void edt(Runnable oAction) throws Exception
    {
        // Returns only after the action has run on the event thread, so the test sees what it
        // changed.
        EventQueue.invokeAndWait(oAction);
    }

    static <T> T edt(Callable<T> oQuery) throws Exception
    {
        // A one-slot holder, because the lambda cannot assign a local variable.
        Object[] aResult = new Object[1];
        EventQueue.invokeAndWait(() -> {
            try
            {
                aResult[0] = oQuery.call();
            }
            catch (Exception ex)
            {
                // invokeAndWait hands this to the caller wrapped in an InvocationTargetException.
                throw new RuntimeException(ex);
            }
        });
        @SuppressWarnings("unchecked")
        T oResult = (T) aResult[0];
        return oResult;
    }

    /**
     * Runs a handler that shows a modal dialog, without waiting for it.
     */
    static void later(Runnable oAction)
    {
        EventQueue.invokeLater(oAction);
    }

    static void waitFor(String sWhat, BooleanSupplier oCondition) throws Exception
    {
        // Gives up after 60 seconds, polling every 50 ms.
        long lEnd = System.currentTimeMillis() + 60000;
        // The condition reads Swing state, so it is evaluated on the event thread.
        while (!edt(() -> oCondition.getAsBoolean()))
        {
            if (System.currentTimeMillis() > lEnd)
            {
                throw new AssertionError("timed out waiting for " + sWhat);
            }
            Thread.sleep(50);
        }
    }

    static <T extends Window> T window(Class<T> oClass) throws Exception
    {
        Object[] aFound = new Object[1];
        waitFor(oClass.getSimpleName(), () -> {
            for (Window oWindow : Window.getWindows())
            {
                // isShowing skips windows that are hidden or disposed but still listed by
                // getWindows.
                if (oClass.isInstance(oWindow) && oWindow.isShowing())
                {
                    aFound[0] = oWindow;
                }
            }
            return aFound[0] != null;
        });
        return oClass.cast(aFound[0]);
    }

    /**
     * Answers the message or confirmation box that is showing and returns its message.
     */
    static String answer(int iOption) throws Exception
    {
        JOptionPane[] aPane = new JOptionPane[1];
        waitFor("a message box", () -> {
            for (Window oWindow : Window.getWindows())
            {
                // A dialog made by JOptionPane holds the pane as its content's first component.
                if (oWindow instanceof JDialog && oWindow.isShowing() && ((JDialog) oWindow).getContentPane().getComponentCount() > 0
                    && ((JDialog) oWindow).getContentPane().getComponent(0) instanceof JOptionPane)
                {
                    aPane[0] = (JOptionPane) ((JDialog) oWindow).getContentPane().getComponent(0);
                }
            }
            return aPane[0] != null;
        });
        // Setting the value closes the pane's dialog, and the blocked show call returns iOption.
        edt(() -> aPane[0].setValue(iOption));
        return String.valueOf(aPane[0].getMessage());
    }

    /**
     * Opens the main window on the settings as Application does, without reading the basket.
     */
    static MainFrame open(CAppSettings oSettings) throws Exception
    {
        return edt(() -> {
            Tracer oTracer = new Tracer();
            MainFrame oFrame = new MainFrame(oSettings, new DownloadClient(oTracer), oTracer);
            oFrame.setVisible(true);
            return oFrame;
        });
    }

    /**
     * Opens the main window and reads the basket; returns when the table holds iRows rows.
     */
    static MainFrame openWithBasket(CAppSettings oSettings, int iRows) throws Exception
    {
        MainFrame oFrame = open(oSettings);
        oFrame.checkConnection();
        waitFor("the basket", () -> oFrame.jtabBasket.getRowCount() == iRows && oFrame.jbtnRefresh.isEnabled());
        return oFrame;
    }

    /**
     * Closes every window the test left, without ending the process.
     */
    static void disposeAll() throws Exception
    {
        edt(() -> {
            for (Window oWindow : Window.getWindows())
            {
                oWindow.dispose();
            }
        });
    }
}
