/*
 * Buddy added, removed and changed callbacks that do nothing here.
 */
package unnamed;

public class ResultListener
{

    public void onAdded(Buddy buddy)
    {
    }

    public void onRemoved(Buddy buddy)
    {
    }

    public void onChanged(Buddy buddy)
    {
    }

    public ResultListener()
    {
    }
}
