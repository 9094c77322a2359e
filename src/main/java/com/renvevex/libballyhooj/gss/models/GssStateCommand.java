/*
 * One state change: a path, an operation and its parameters, plus processed and successful flags
 * that only the second constructor sets. Subclasses override getParameters and appendParameters to
 * keep data of their own, as AddPointsToCurveCommand does with its points.
 */
package com.renvevex.libballyhooj.gss.models;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import lombok.Getter;
import lombok.Setter;
import timber.log.Timber;

public class GssStateCommand{
  @Getter
  public String path;

  @Getter
  public StateOperation stateOperation;

  public @Getter @Setter Object parameters;

  public @Getter boolean processed = false;
  public @Getter boolean successful = false;

  public GssStateCommand(String path, StateOperation stateOperation, Object parameters){
    this.path = path;
    this.stateOperation = stateOperation;

    this.parameters = parameters;
  }

  public GssStateCommand(String path, StateOperation stateOperation, Object parameters, boolean processed, boolean successful){
    this.path = path;
    this.stateOperation = stateOperation;

    this.parameters = parameters;
    this.processed = processed;
    this.successful = successful;
  }

  public Object getParameters(){
    Timber.d("getParameters in general");
    return parameters;
  }


  /**
   * Does nothing in this base class, so the parameters stay unchanged.
   */
  public void appendParameters(ArrayList<?> objects){
  }

  @Override
  @NonNull
  public String toString(){
      // Gives multi-line debug text, for example "Path: p\nStateOperation: ...\nParameters:
      // ...\n", where the parameters print through their own toString.
      return "Path: " + path + "\nStateOperation: " + stateOperation + "\nParameters: "
              + parameters + "\n";
  }
}
