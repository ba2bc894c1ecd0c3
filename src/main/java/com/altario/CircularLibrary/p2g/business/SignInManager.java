package com.altario.CircularLibrary.p2g.business;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.MethodInfo;
import com.altario.CircularData.p2g.data.MenuEnum;
import com.altario.CircularLibrary.access.persistence.ConfigurationManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * @exclude
 */
public class SignInManager {

    private static SignInManager instance = new SignInManager();

    //contains the list of methods that were invoked and should be called after user Sign In
    private ArrayList<MethodInfo> invokedHoldMethodsList;

    //set to true if the SignIn screen was launched from the menu
    private boolean isLaunchedFromMenu;
    //set to true if the current activity is the SignIn Activity
    private boolean fromSignIn;
    //Which activity should be resumed when user signs in
    private Class activityToBeResumed;
    //Which action sequence should be executed when user signs in
    private MenuEnum actionWithSignIn;

    public static SignInManager getInstance(){
        if(instance == null)
            instance = new SignInManager();

        return instance;
    }


    private SignInManager(){
        // Starts empty, so invokeMethodOnHold can test isEmpty without a null check.
        invokedHoldMethodsList = new ArrayList<>();
    }

    /**
     * check if an user is signed in
     * @return true if a user e-mail is stored
     */
    public boolean isUserSignedIn()
    {
        // Signed-in state depends only on a non-null, non-empty stored "UserEmail".
        final String currentUser = ConfigurationManager.getInstance().getStateConfigValueForKey( "UserEmail");
        return !DataUtils.isNullOrEmpty( currentUser );
    }

    /**
     * Called after user signs in. It takes the first action which was invoked while the user was not signed in,
     * executes it and removes it from the list.
     */
    public void invokeMethodOnHold(){
        // Runs at most one held method per call, always the oldest (index 0). Draining the queue
        // takes repeated calls.
        try{
            if(!invokedHoldMethodsList.isEmpty()){
                Class<?> cls = Class.forName(invokedHoldMethodsList.get(0).getInvokedMethodClassName());
                // With arguments, the target must be declared on that exact class with a single
                // Object[] parameter. The args are wrapped so the array arrives as that one
                // parameter. Without arguments, a no-arg method is looked up.
                if(invokedHoldMethodsList.get(0).getInvokedMethodArgs() != null) {
                    Class[] paramTypes = { Object[].class };
                    Method heldMethod = cls.getDeclaredMethod(invokedHoldMethodsList.get(0).getInvokedMethodName(), paramTypes);
                    heldMethod.invoke(invokedHoldMethodsList.get(0).getInvokedMethodClassInstance(), new Object[]{ invokedHoldMethodsList.get(0).getInvokedMethodArgs() });
                }else{
                    Method heldMethod = cls.getDeclaredMethod(invokedHoldMethodsList.get(0).getInvokedMethodName());
                    heldMethod.invoke(invokedHoldMethodsList.get(0).getInvokedMethodClassInstance());
                }
            }
        }catch(ClassNotFoundException x) {
            // Reflection failures are printed and swallowed. Callers get no signal that nothing
            // ran.
            x.printStackTrace();
        }
        catch (NoSuchMethodException nsme)
        {
            nsme.printStackTrace();
        } catch (IllegalAccessException iae) {
            iae.printStackTrace();
        } catch (InvocationTargetException ite) {
            ite.printStackTrace();
        } finally {
            // The head entry is removed whether or not its invoke succeeded, so a failing entry
            // does not block the ones after it.
            if(!invokedHoldMethodsList.isEmpty())
                invokedHoldMethodsList.remove(0);
        }
    }

    /**
     * Returns the live list. Entries added by callers are what invokeMethodOnHold later runs.
     */
    public ArrayList<MethodInfo> getInvokedHoldMethodsList() {
        return invokedHoldMethodsList;
    }

    public boolean isFromSignIn() {
        return fromSignIn;
    }

    public void setFromSignIn(boolean fromSignIn) {
        this.fromSignIn = fromSignIn;
    }

    public boolean isLaunchedFromMenu() {
        return isLaunchedFromMenu;
    }

    public void setLaunchedFromMenu(boolean launchedFromMenu) {
        isLaunchedFromMenu = launchedFromMenu;
    }

    public Class getActivityToBeResumed() {
        return activityToBeResumed;
    }

    public void setActivityToBeResumed(Class activityToBeResumed) {
        this.activityToBeResumed = activityToBeResumed;
    }

    public MenuEnum getActionWithSignIn() {
        return actionWithSignIn;
    }

    public void setActionWithSignIn(MenuEnum actionWithSignIn) {
        this.actionWithSignIn = actionWithSignIn;
    }
}
