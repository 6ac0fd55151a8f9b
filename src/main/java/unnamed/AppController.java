package unnamed;

public final class AppController implements Restorable
{
    private ClientMidlet engine;

   /**
     *  Creates and starts the engine once. An OutOfMemoryError and any other
     *  Throwable are reported on an error screen.
     */
    public final void start()
    {
        try {
            // The null check keeps a repeated start from creating a second engine or session.
            if (engine == null) {
                engine = new ClientMidlet();
                engine.startSession();
            }
        } catch (OutOfMemoryError e) {
            showFatalError();
        } catch (Throwable ex) {
            showError(ex);
        }
    }

   /**
     *  Shuts the engine down when the error screen's command (1045) is chosen.
     */
    public final void restoreState(RequestKey request)
    {
        int requestType = request.requestType;
        switch (requestType) {
          case 1045:
            // A constructor that threw in start leaves no engine; the app still exits.
            if (engine != null)
                engine.shutdown();
            else
                AppState.exit();
            break;
        }
    }

   /**
     *  Called when we've run out of memory.
     */
    private void showFatalError()
    {
        String error = Messages.get(169);
        Command exit = new Command(1045, this, Actions.exitLabel, false);
        Screen form = ScreenDispatcher.createCommandItem(
            Actions.exitLabel, error, null);
        form.setMenuCommand(exit);
        AppState.show(form);
    }

    /**
      *  Called when an uncaught exception has tripped.
      */
    private void showError(Throwable ex) {
        ex.printStackTrace();
        String error;
        // A ServiceException's message is shown as is; other throwables get the prefix from
        // message 170 in front of their message.
        if (ex instanceof ServiceException)
            error = ex.getMessage();
        else
            error = (new StringBuffer()).append(Messages.get(170)).append(ex.
                getMessage()).toString();
        // Both error screens use command 1045, which restoreState maps to engine shutdown.
        Command exit = new Command(1045, this, Actions.exitLabel, false);
        Screen form = ScreenDispatcher.createCommandItem(
            Actions.exitLabel, error, null);
        form.setMenuCommand(exit);
        AppState.show(form);
    }
}
