/*
 * Callback that receives the index of the chosen list row.
 */
package unnamed;

public interface ListListener
{
    void onIndexSelected(int index);
}
