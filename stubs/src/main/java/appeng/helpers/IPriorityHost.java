// Stand-in for Applied Energistics 2 (appeng.helpers.IPriorityHost), written for this project from the calls the mod makes; not the real code.
package appeng.helpers;

public interface IPriorityHost {
    int getPriority();

    void setPriority(int priority);
}
