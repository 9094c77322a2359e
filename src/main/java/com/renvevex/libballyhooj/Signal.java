/*
 * Finds a method by name on an object's class when a Signal is built, and calls it later with the
 * stored arguments. The constructor scans the class's declared methods and compares each
 * argument's runtime class with the parameter types. When the counts differ, it either packs
 * trailing arguments into an Object[] for a last parameter that accepts one, or spreads a trailing
 * Object[] argument across the parameters. The chosen Method and the possibly reshaped args go
 * into public fields that invoke reads. A Signal only exists once a method has been chosen;
 * otherwise the constructor throws SignalException.
 */
package com.renvevex.libballyhooj;

import androidx.annotation.NonNull;

import com.renvevex.libballyhooj.exceptions.SignalException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import timber.log.Timber;

public class Signal {

   /**
    * These fields are public and mutable, and args may be replaced during matching by a packed or
    * spread array, so it can differ from the array the caller passed.
    */
   public Object target;
   public Object[] args;
   public Method method;

   public Signal(Object obj, String name, Object... args) throws SignalException {
      this.target = obj;
      this.args = args;

      Timber.v("Searching for method: %s", name);
      for(Object arg : args) {
         Timber.v("  %s", arg);
      }

      Class thisClass = obj.getClass();
      // getDeclaredMethods covers only methods declared on the object's own class, not inherited
      // ones, and returns them in no particular order. The first candidate that passes wins, so
      // same-named overloads that both accept the arguments can resolve to either one.
      methodLoop:
      for (Method m : thisClass.getDeclaredMethods()) {
         if (name.equals(m.getName())) {
            Class[] params = m.getParameterTypes();
            Timber.v("args: " + this.args.length + "  m.params: "  + params.length);
            // A call with no arguments matches the first same-named method with no parameters, and
            // the constructor returns at once.
            if ((this.args == null || this.args.length == 0) && (params == null || params.length == 0)) {
               Timber.d("found a method with no prameters");
               this.method = m;
               return;
            } else {
               // The plain path needs equal counts, a last parameter that cannot take an Object[],
               // and a last argument that is not an Object[]. Each argument's runtime class must
               // then be assignable to its parameter; a null argument is tested as a String
               // through orEmpty. Any mismatch moves on to the next declared method.
               if (this.args.length == params.length && (params.length <= 0 || !params[params.length - 1].isAssignableFrom(Object[].class)) && (this.args.length <= 0 || !(this.args[this.args.length - 1] instanceof Object[]))) {
                  Timber.v("found matching number of parameters");
                  // we're not in as varargs, and not tring to expand
                  for(int i = 0; i < this.args.length; i++) {
                     if (!params[i].isAssignableFrom(orEmpty(args[i]).getClass())) {
                        Timber.d(">>>>>>> param " + i + " is a " + params[i].getClass());
                        Timber.d(">>>>>>> mArgs " + i + " is a " + orEmpty(this.args[i]).getClass());
                        Timber.v("but found incorrect parameter type");

                        continue methodLoop;
                     }
                  }
                  method = m;
                  break;
               } else {
                  Timber.v("found a method with different parameters, checking for varargs or expansion");
                  // we must be in some determination for a varargs or expanded method
                  boolean foundMatch = false;
                  // The exact-count type check is repeated here because this branch also handles
                  // methods whose last parameter accepts Object[] and calls whose last argument is
                  // an Object[]. If every type lines up, the arguments are used unchanged and no
                  // reshaping happens.
                  if (this.args.length == params.length) {
                     Timber.v("found matching number of parameters");
                     foundMatch = true;
                     for(int i = 0; i < this.args.length; i++) {
                        if (!params[i].isAssignableFrom(orEmpty(this.args[i]).getClass())) {
                           Timber.d(">>>>>>> param " + i + " is a " + params[i].getClass());
                           Timber.d(">>>>>>> mArgs " + i + " is a " + orEmpty(this.args[i]).getClass());
                           Timber.v("but found incorrect parameter type");
                           foundMatch = false;
                           break;
                        }
                     }
                     if (foundMatch) {
                        Timber.v("found an arg match");
                     }
                  }

                  if (!foundMatch) {
                     // Packing example: for parameters (String, Object[]) and arguments ("a", 1,
                     // 2), "a" is checked against String and args becomes ("a", [1, 2]). With
                     // arguments ("a") alone, the last slot gets an empty array. The packed
                     // elements themselves are not type-checked.
                     if (params.length > 0 && params[params.length-1].isAssignableFrom(Object[].class)) {
                        Timber.v("This method takes varargs, will try to modify parameters");
                        // the last argument in the method takes varargs
                        // check if it matches
                        if (args.length >= params.length - 1) {

                           for(int i = 0; i < params.length - 1; i++) {
                              if (!params[i].isAssignableFrom(orEmpty(args[i]).getClass())) {
                                 Timber.v("Base parameter didn't match");
                                 continue methodLoop;
                              }
                           }

                           Object[] new_args = new Object[params.length];
                           System.arraycopy(args, 0, new_args, 0, params.length - 1);

                           int var_args_length = args.length - (params.length - 1);
                           if (var_args_length < 0) {
                              var_args_length = 0;
                           }
                           Object[] var_args = new Object[var_args_length];
                           System.arraycopy(args, params.length - 1, var_args, 0, var_args_length);
                           new_args[params.length-1] = var_args;

                           this.args = new_args;

                           Timber.v("successfully modified parameters");
                        } else {
                           Timber.v("Not enough base parameters");
                           continue methodLoop;
                        }
                     } else if (this.args.length > 0 && this.args[this.args.length-1] instanceof Object[]) {
                        Timber.v("Trying to expand the arguments for this method");
                        // fully expand the arguments into a new array,
                        // replacing the final item in the array
                        Object[] oldVararg = (Object[])this.args[this.args.length-1];

                        if ((this.args.length - 1) + oldVararg.length != params.length) {
                           Timber.v("unable to expand arguments");
                           continue methodLoop;
                        } else {
                           Object[] new_args = new Object[params.length];
                           System.arraycopy(this.args, 0, new_args, 0, this.args.length - 1);
                           System.arraycopy(oldVararg, 0, new_args, this.args.length - 1, oldVararg.length);
                           this.args = new_args;
                           Timber.v("successfull expanded the parameters");
                        }
                     } else {
                        Timber.v("No varargs or expanding available");
                        continue methodLoop;
                     }
                  }


                  method = m;
                  break;
               }
            }
         }
      }
      // The search ends here with no method when no same-named declared method survived, so the
      // lookup fails with the method name in the message.
      if (method == null) {
         Timber.d("Signal: NoSuchMethod: %s", name);
         throw new SignalException(Strings.concat("No such method: ", name, "==="));
      }
   }

   /**
    * Maps null to an empty string so that getClass can be called on any argument during matching.
    */
   @NonNull
   public final Object orEmpty(Object obj) {
      return obj == null? "" : obj;
   }

   public Object invoke() throws Exception {
      try {
         // setAccessible lets private and otherwise inaccessible methods of the target be called.
         method.setAccessible(true);
         return method.invoke(target, args);
      } catch (InvocationTargetException e) {
         // The reflection wrapper is unwrapped so callers see the target method's own Error or
         // Exception. Access and argument errors from reflection are rethrown as they are.
         Throwable t = e.getTargetException();
         if (t instanceof Error) {
            throw (Error) t;
         }
         throw (Exception) t;
      } catch (IllegalAccessException | IllegalArgumentException e) {
         throw e;
      }
   }

}
