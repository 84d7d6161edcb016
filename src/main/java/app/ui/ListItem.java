/*
 * Holds a RegexRule section together with a label, both final.
 */
package app.ui;

public final class ListItem
{
    public final RegexRule section;
    public final String label;

    public ListItem(RegexRule section, String label)
    {
        this.section = section;
        this.label = label;
    }
}
