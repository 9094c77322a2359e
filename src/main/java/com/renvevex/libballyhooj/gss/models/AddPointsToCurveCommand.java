/*
 * State command that collects 2D points and, when asked for its parameters, returns them as an
 * array of [x, y] pairs instead of the stored parameters object.
 */
package com.renvevex.libballyhooj.gss.models;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Collection;

import timber.log.Timber;

public class AddPointsToCurveCommand extends GssStateCommand{

    public ArrayList<PointF> points = new ArrayList<>();

    public AddPointsToCurveCommand(String path, StateOperation stateOperation, Object parameters){
        super(path, stateOperation, parameters);
    }

    /**
     * Example: points (1, 2) and (3, 4) give {{1.0, 2.0}, {3.0, 4.0}}, with each float widened to
     * double.
     */
    public final Object[] toPointArray(ArrayList<PointF> points) {
        Object[] result = new Object[points.size()];

        for(int i = 0; i < points.size(); i++) {
            result[i] = new Object[] { (double)points.get(i).x, (double)points.get(i).y };
        }

        return result;
    }

    @Override
    public void appendParameters(ArrayList<?> parameters){
        super.appendParameters(parameters);
        // The cast is unchecked, so every element must be a PointF, or toPointArray later throws
        // ClassCastException when it reads the element.
        points.addAll((Collection<? extends PointF>) parameters);
    }

    @Override
    public Object getParameters(){
        Timber.d("get parameters in AddPoints");
        return toPointArray(points);
    }

}
