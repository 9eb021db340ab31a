package unnamed;

/**
 * Callback base with empty defaults; subclasses override only the events they need.
 */
public class ResultListener
{

    public void onProgress(Buddy buddy)
    {
    }

    public void onSuccess(Buddy buddy)
    {
    }

    public void onFailure(Buddy buddy)
    {
    }

    public ResultListener()
    {
    }
}
