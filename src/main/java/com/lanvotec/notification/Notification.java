/*
 * Message value passed through NotificationCenter: name picks the observers that receive it, and
 * arg1, arg2, obj and extra are open payload fields for them.
 */
package com.lanvotec.notification;

public class Notification
{
    public String name;
    public int arg1;
    public int arg2;
    public Object obj;
    public Object extra;

    public Notification(String name)
    {
        this.name = name;
    }
    
    /**
     * False when name is null, even if target is null as well.
     */
    public boolean matchesName(String target)
    {
        if (name != null)
        {
            return name.equals(target);
        }
        else
        {
            return false;
        }
    }

    @Override
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        // extra is never printed, and obj only when non-null.
        buffer.append("{name=").append(name).append(",arg1=").append(arg1).append(",arg2=").append(arg2);
        if (obj != null)
        {
            buffer.append(",obj=").append(obj.toString());
        }
        buffer.append("}");
        return buffer.toString();
    }
}
