/*
 * Copies of library internals (Kotlin class helpers, NavUtils, Material colour and motion
 * helpers, pooling container, Emoji2 metadata reading, AppOps, RecyclerView and CoordinatorLayout
 * offsets, vector path parsing, ViewCompat key dispatch) that stood in AppUtils. Nothing in the
 * app calls them; they stay out of the build (pom.xml excludes, README).
 */
package unnamed;

final class AppUtilsLibraryCopies {
   /**
    * Returns the source's class as is, so a primitive type stays primitive; getBoxedJavaClass is
    * the variant that maps primitives to wrappers.
    */
   public static final Class getJavaClass(KClassSource source) {
      return source.getJavaClass();
   }

   /**
    * Maps a primitive class to its wrapper by name, for example int to Integer and void to Void;
    * non-primitive classes come back unchanged. All nine primitive names are listed, so a
    * primitive never reaches the final return. The cast requires the source to be a
    * ClassBackedSource.
    */
   public static final Class getBoxedJavaClass(KClassSource source) {
      Class javaClass = ((ClassBackedSource) source).getJavaClass();
      if (javaClass.isPrimitive()) {
         switch (javaClass.getName()) {
            case "double":
               return Double.class;
            case "int":
               return Integer.class;
            case "byte":
               return Byte.class;
            case "char":
               return Character.class;
            case "long":
               return Long.class;
            case "void":
               return Void.class;
            case "boolean":
               return Boolean.class;
            case "float":
               return Float.class;
            case "short":
               return Short.class;
            default:
               break;
         }
      }
      return javaClass;
   }

   /**
    * Asks the host activity first; the manifest is consulted only when the host gives no parent
    * intent. A missing source component is rethrown as IllegalArgumentException. A missing parent
    * declaration gives null, and a declared parent that cannot be found is logged and gives null.
    */
   public static Intent getParentActivityIntent(ActivityHost sourceActivity) {
      Intent parentIntent = sourceActivity.getParentActivityIntent();
      if (parentIntent != null) {
         return parentIntent;
      }
      String parentActivity;
      try {
         parentActivity = getParentActivityName(sourceActivity, sourceActivity.getComponentName());
      } catch (PackageManager.NameNotFoundException e) {
         throw new IllegalArgumentException(e);
      }
      if (parentActivity == null) {
         return null;
      }
      // The parent class name is paired with the source's own package.
      ComponentName target = new ComponentName(sourceActivity, parentActivity);
      try {
         // The second lookup decides the intent shape: a parent that declares no parent of its own
         // is treated as a root and gets Intent.makeMainActivity; any other parent gets an intent
         // naming just the component.
         if (getParentActivityName(sourceActivity, target) == null) {
            return Intent.makeMainActivity(target);
         }
         return new Intent().setComponent(target);
      } catch (PackageManager.NameNotFoundException e) {
         Log.e("NavUtils", "getParentActivityIntent: bad parentActivityName '" + parentActivity + "' in manifest");
         return null;
      }
   }

   /**
    * Same resolution as getParentActivityIntent for an arbitrary component, but the parent is
    * built in that component's package, and a missing component or parent propagates
    * NameNotFoundException to the caller.
    */
   public static Intent getParentActivityIntentFromComponent(ActivityHost sourceActivity, ComponentName componentName) throws PackageManager.NameNotFoundException {
      String parentActivity = getParentActivityName(sourceActivity, componentName);
      if (parentActivity == null) {
         return null;
      }
      ComponentName target = new ComponentName(componentName.getPackageName(), parentActivity);
      if (getParentActivityName(sourceActivity, target) == null) {
         return Intent.makeMainActivity(target);
      }
      return new Intent().setComponent(target);
   }

   /**
    * Returns the nested bundle stored under key, or reports a failure through FailureHelper.fail
    * naming the key; the null return is reached only if that call returns.
    */
   public static final Bundle getRequiredBundle(Bundle bundle, String key) {
      Bundle result = bundle.getBundle(key);
      if (result != null) {
         return result;
      }
      FailureHelper.fail(StringConcat.join("No valid saved state was found for the key '", key,
            "'. It may be missing, null, or not of the expected type. "
                  + "This can occur if the value was saved with a different type or if the "
                  + "saved state was modified unexpectedly."));
      return null;
   }

   /**
    * Zero, which is fully transparent black, is rejected before any alpha math; other colors count
    * as visible when ColorMath.alphaOf exceeds 0.5.
    */
   public static boolean isAlphaVisible(int color) {
      return color != 0 && ColorMath.alphaOf(color) > 0.5;
   }

   /**
    * Scales the overlay's own alpha by fraction before composing it over the base: overlay alpha
    * 200 at fraction 0.5 becomes 100, and fraction 0 gives a fully transparent overlay.
    */
   public static int blendColorAlpha(int baseColor, int overlayColor, float fraction) {
      float alpha = Color.alpha(overlayColor) * fraction;
      return ColorMath.compose(ColorMath.withAlpha(overlayColor, Math.round(alpha)), baseColor);
   }

   /**
    * Walks the view's descendants and makes sure each one carries a PoolingListenerHolder under
    * its tag id, creating and storing one when it is missing.
    */
   public static final void ensurePoolingContainerListener(View view) {
      ViewTreeIterator iterator = new ViewTreeIterator();
      DescendantWalker walker = new DescendantWalker(view, iterator);
      // The walker and the iterator reference each other, and both links must be set before the
      // first hasNext call.
      walker.iterator = iterator;
      iterator.walker = walker;

      while (iterator.hasNext()) {
         View child = (View) iterator.next();
         PoolingListenerHolder holder = (PoolingListenerHolder) child.getTag(R.id.pooling_container_listener_holder_tag);
         if (holder == null) {
            holder = new PoolingListenerHolder();
            child.setTag(R.id.pooling_container_listener_holder_tag, holder);
         }

         ArrayList listenerAccumulator = holder.listeners;
         int last = listenerAccumulator.size() - 1;
         if (-1 < last) {
            FailureHelper.unreachable();
            break;
         }
      }
   }

   /**
    * Reports message through FailureHelper.fail when condition is false; nothing happens when it
    * is true.
    */
   public static void checkState(boolean condition, String message) {
      if (!condition) {
         FailureHelper.fail(message);
      }

   }

   /**
    * Finds emoji metadata inside a memory-mapped font file. It reads the table directory in
    * big-endian order, finds the table tagged 'meta', and scans that table's data maps for an
    * 'Emji' or 'emji' entry. It returns a MetadataRef positioned on the little-endian root table
    * stored there. IOException is thrown for more than 100 tables, or when no matching table or
    * entry exists.
    */
   public static MetadataRef readMetadataBuffer(MappedByteBuffer byteBuffer) throws IOException {
      // Working on a duplicate leaves the caller's buffer position and byte order untouched while
      // sharing its content.
      ByteBuffer mBuffer = byteBuffer.duplicate();

      // header: skip 4 bytes, then read the number of table records
      mBuffer.order(ByteOrder.BIG_ENDIAN);
      ((Buffer) mBuffer).position(mBuffer.position() + 4);

      // The count is an unsigned 16-bit value, masked so that counts above 32767 do not read as
      // negative.
      int tableCount = mBuffer.getShort() & 65535;

      if (tableCount > 100) {
         throw new IOException("Cannot read metadata.");
      }

      ((Buffer) mBuffer).position(mBuffer.position() + 6);

      long metaOffset = -1L;
      for (int i = 0; i < tableCount; i++) {
         // record: tag, 4 skipped bytes, offset, 4 skipped bytes
         int tag = mBuffer.getInt();
         ((Buffer) mBuffer).position(mBuffer.position() + 4);

         // Offsets are unsigned 32-bit values, widened to long through the mask.
         long tableOffset = mBuffer.getInt() & 4294967295L;
         ((Buffer) mBuffer).position(mBuffer.position() + 4);

         // tag 'meta'
         if (0x6D657461 == tag) {
            metaOffset = tableOffset;
            break;
         }
      }

      if (metaOffset != -1L) {
         // Moving by the difference between the table offset and the current position lands
         // exactly on the table start, so metaOffset is an absolute position in the buffer. The
         // next 12 bytes of the table header are skipped before the map count is read.
         int skip = (int) (metaOffset - mBuffer.position());
         ((Buffer) mBuffer).position(mBuffer.position() + skip);
         ((Buffer) mBuffer).position(mBuffer.position() + 12);
         long mDataPairs = mBuffer.getInt() & 4294967295L;
         // Each data map is 12 bytes: a tag, an offset relative to the table start, and a length
         // that is read and discarded.
         for (int i = 0; i < mDataPairs; i++) {
            int type = mBuffer.getInt();
            long adress = mBuffer.getInt() & 4294967295L;
            mBuffer.getInt();
            // tag 'Emji' or 'emji'
            if (0x456D6A69 == type || 0x656D6A69 == type) {
               // data position is relative to the start of the table
               int cursorPosition = (int) (adress + metaOffset);

               ((Buffer) mBuffer).position(cursorPosition);
               MetadataRef metadataRef = new MetadataRef();
               // Everything from the data start onward is read little-endian, and that order stays
               // set on the buffer handed back in MetadataRef.
               mBuffer.order(ByteOrder.LITTLE_ENDIAN);
               // The first int at the data start is the distance to the root table: data at 1000
               // holding 12 puts the root at 1012.
               int rootOffset = mBuffer.getInt(mBuffer.position());
               int tmpOffset = mBuffer.position() + rootOffset;
               metadataRef.buffer = mBuffer;
               metadataRef.tableOffset = tmpOffset;

               // The root table's first int is subtracted from the table's own position to find
               // its vtable: an int of 8 at 1012 puts the vtable at 1004, whose leading short is
               // read as the vtable size.
               int offset = tmpOffset - mBuffer.getInt(tmpOffset);
               metadataRef.vtableOffset = offset;
               metadataRef.vtableSize = ((ByteBuffer) metadataRef.buffer).getShort(offset);
               return metadataRef;
            }
         }
      }
      throw new IOException("Cannot read metadata.");
   }

   /**
    * Returns PERMISSION_GRANTED (0) when the permission is granted and any op it maps to is
    * allowed. Returns PERMISSION_DENIED (-1) when the permission check fails or no package can be
    * found for this uid. Returns -2 when the permission is granted but its app op is not allowed.
    */
   public static int checkAppOpPermission(Context context, String permission) {
      int pid = android.os.Process.myPid();
      int myUid = android.os.Process.myUid();
      String packageName = context.getPackageName();
      // The plain permission check comes first; an app op is consulted only for a granted
      // permission that AppOpsHelper maps to an op name.
      if (context.checkPermission(permission, pid, myUid) != PackageManager.PERMISSION_DENIED) {
         String op = AppOpsHelper.toOpName(permission);
         if (op != null) {
            // Without a package name from the context, the first package registered for this uid
            // is used, and a uid with no packages is treated as denied.
            if (packageName == null) {
               String[] packages = context.getPackageManager().getPackagesForUid(myUid);
               if (packages == null || packages.length <= 0) {
                  return PackageManager.PERMISSION_DENIED;
               }
               packageName = packages[0];
            }
            int currentUid = android.os.Process.myUid();
            String currentPackage = context.getPackageName();
            int checkResult;
            // Both uids come from Process.myUid, so this branch turns on whether packageName still
            // equals the context's package name.
            if (currentUid == myUid && Objects.equals(currentPackage, packageName)) {
               // From API 29 the op is checked first for the calling binder uid and, only if that
               // is allowed, again for this app's uid and package, so both checks must allow it.
               if (Build.VERSION.SDK_INT >= 29) {
                  AppOpsManager manager = AppOpsCompat.getAppOpsManager(context);
                  checkResult = AppOpsCompat.checkOpNoThrow(manager, op, Binder.getCallingUid(), packageName);
                  if (checkResult == AppOpsManager.MODE_ALLOWED) {
                     checkResult = AppOpsCompat.checkOpNoThrow(manager, op, myUid,
                           AppOpsCompat.getPackageName(context));
                  }
               } else {
                  checkResult = AppOpsHelper.noteProxyOp(AppOpsHelper.getService(context, AppOpsManager.class), op, packageName);
               }
            } else {
               checkResult = AppOpsHelper.noteProxyOp(AppOpsHelper.getService(context, AppOpsManager.class), op, packageName);
            }
            if (checkResult != AppOpsManager.MODE_ALLOWED) {
               // denied by app op
               return -2;
            }
         }
      } else {
         return PackageManager.PERMISSION_DENIED;
      }
      return PackageManager.PERMISSION_GRANTED;
   }

   /**
    * Multiplies the color's own alpha by alpha / 255 using integer division: alpha 200 scaled by
    * 128 gives 25600 / 255 = 100, and an alpha of 255 leaves the color unchanged.
    */
   public static int modulateAlpha(int color, int alpha) {
      int currentAlpha = Color.alpha(color);
      return ColorMath.withAlpha(color, (currentAlpha * alpha) / 255);
   }

   /**
    * Computes the scrollbar extent for the children from startChild to endChild. An empty adapter
    * or state, or a missing child, gives 0. Without useBoundsForTwoItems the extent is counted in
    * items: positions 3 and 7 give 5. With it, the extent is the pixel span from startChild's
    * decorated start to endChild's decorated end, capped at the total space: a span from 10 to
    * 1210 in 1000 px of space gives 1000.
    */
   public static int countItemsInRange(
         RecyclerState state,
         LayoutOrientation orientationHelper,
         View startChild,
         View endChild,
         LayoutManagerUtil layoutManager,
         boolean useBoundsForTwoItems) {

      if (layoutManager.getItemCount() == 0 || state.getItemCount() == 0 || startChild == null || endChild == null) {
         return 0;
      }

      if (!useBoundsForTwoItems) {
         return Math.abs(LayoutManagerUtil.getPosition(startChild) - LayoutManagerUtil.getPosition(endChild)) + 1;
      }

      int start = orientationHelper.getDecoratedStart(startChild);
      int end = orientationHelper.getDecoratedEnd(endChild);

      int visiblePixels = end - start;
      int totalPixels = orientationHelper.getTotalSpace();

      return Math.min(totalPixels, visiblePixels);
   }

   /**
    * Resolves a motion easing theme attribute. An undefined attribute returns defaultInterpolator,
    * and a non-string value is reported through FailureHelper.fail. A string of the form
    * cubic-bezier(...) or path(...) is parsed here; any other string is taken as an interpolator
    * resource and loaded by its resource id. Parse failures are reported through FailureHelper and
    * yield null.
    */
   public static TimeInterpolator resolveMotionEasing(
         Context context,
         int attrResId,
         TimeInterpolator defaultInterpolator) {
      TypedValue easingValue = new TypedValue();
      if (!context.getTheme().resolveAttribute(attrResId, easingValue, true)) {
         return defaultInterpolator;
      } else if (easingValue.type != TypedValue.TYPE_STRING) {
         FailureHelper.fail("Motion easing theme attribute must be an @interpolator "
               + "resource for ?attr/motionEasing*Interpolator attributes or "
               + "a string for ?attr/motionEasing* attributes.");
      } else {
         String easing = String.valueOf(easingValue.string);
         if (!isFunctionCall(easing, "cubic-bezier") && !isFunctionCall(easing, "path")) {
            // An @interpolator reference resolves to a string-typed value whose resourceId names
            // the resource, which is how it reaches this branch.
            return AnimationUtils.loadInterpolator(context, easingValue.resourceId);
         } else {
            TimeInterpolator interpolator;
            if (isFunctionCall(easing, "cubic-bezier")) {
               // Strips the function name and its parentheses: "cubic-bezier(0.2, 0, 0, 1)" leaves
               // "0.2, 0, 0, 1", which splits into four points, each checked to lie between 0 and
               // 1.
               String controlPointsString = easing.substring("cubic-bezier".length() + 1, easing.length() - 1);
               String[] controlPointsValues = controlPointsString.split(",");
               if (controlPointsValues.length == 4) {
                  float x1 = parseEasingControlPoint(controlPointsValues, 0);
                  float y1 = parseEasingControlPoint(controlPointsValues, 1);
                  float x2 = parseEasingControlPoint(controlPointsValues, 2);
                  float y2 = parseEasingControlPoint(controlPointsValues, 3);
                  interpolator = new PathInterpolator(x1, y1, x2, y2);
               } else {
                  // Any count other than four, such as three values, is reported with the count
                  // and gives a null interpolator.
                  FailureHelper.failWithCount("Motion easing theme attribute must have 4 control points if "
                        + "using bezier curve format; instead got: ", controlPointsValues.length);
                  interpolator = null;
               }
            } else if (isFunctionCall(easing, "path")) {
               String pathData = easing.substring("path".length() + 1, easing.length() - 1);
               Path easingPath = new Path();
               // Path data is first split into commands and then replayed onto easingPath; a
               // RuntimeException while replaying is reported with the path text, and null is
               // returned.
               PathCommand[] pathCommands = parsePathData(pathData);
               try {
                  PathCommand.applyToPath(pathCommands, easingPath);
               } catch (RuntimeException ex) {
                  FailureHelper.failWithCause("Error in parsing ".concat(pathData), ex);
                  return null;
               }

               interpolator = new PathInterpolator(easingPath);
            } else {
               FailureHelper.fail("Invalid motion easing type: ".concat(easing));
               interpolator = null;
            }

            return interpolator;
         }
      }

      return null;
   }

   /**
    * Computes the scrollbar offset. Without useBoundsForTwoItems it is the number of items before
    * the visible range: with 100 items and positions 10 to 14, that is 10 from the start or 100 -
    * 14 - 1 = 85 from the end. With it, that count is scaled by the average pixels per visible
    * item and corrected by how far startChild sits past the padded start. For example, 500 px over
    * 5 items gives 100 per item, so 10 items with a decorated start of -20 and zero padding give
    * 1000 + 20 = 1020.
    */
   public static int computeInsetOffset(
         RecyclerState state,
         LayoutOrientation orientationHelper,
         View startChild,
         View endChild,
         LayoutManagerUtil layoutManager,
         boolean useBoundsForTwoItems,
         boolean fromEnd) {
      if (layoutManager.getItemCount() == 0 || state.getItemCount() == 0 || startChild == null || endChild == null) {
         return 0;
      }

      int minPosition = Math.min(LayoutManagerUtil.getPosition(startChild), LayoutManagerUtil.getPosition(endChild));
      int maxPosition = Math.max(LayoutManagerUtil.getPosition(startChild), LayoutManagerUtil.getPosition(endChild));

      // Math.max keeps the count from going negative when positions exceed the state's item count.
      int itemsBeforeStartItem = fromEnd
            ? Math.max(0, state.getItemCount() - maxPosition - 1)
            : Math.max(0, minPosition);

      if (!useBoundsForTwoItems) {
         return itemsBeforeStartItem;
      } else {
         float pixelsPerItem = (float) Math.abs(orientationHelper.getDecoratedEnd(endChild) - orientationHelper.getDecoratedStart(startChild))
               / (Math.abs(LayoutManagerUtil.getPosition(startChild) - LayoutManagerUtil.getPosition(endChild)) + 1);
         return Math.round(itemsBeforeStartItem * pixelsPerItem
               + (orientationHelper.getStartAfterPadding() - orientationHelper.getDecoratedStart(startChild)));
      }
   }

   /**
    * Computes the scrollbar range. Without useBoundsForTwoItems it is the item count. With it, it
    * is the average pixel size of the visible items times the item count: 500 px over 5 items with
    * 100 items gives 10000. The float result is truncated by the int cast.
    */
   public static int computeScrollRange(
         RecyclerState state,
         LayoutOrientation orientationHelper,
         View startChild,
         View endChild,
         LayoutManagerUtil layoutManager,
         boolean useBoundsForTwoItems) {
      if (layoutManager.getItemCount() == 0 || state.getItemCount() == 0 || startChild == null
            || endChild == null) {
         return 0;
      }

      if (!useBoundsForTwoItems) {
         return state.getItemCount();
      } else {
         int laidOutArea = orientationHelper.getDecoratedEnd(endChild) - orientationHelper.getDecoratedStart(startChild);
         return (int) (((float) laidOutArea / (Math.abs(LayoutManagerUtil.getPosition(startChild) - LayoutManagerUtil.getPosition(endChild)) + 1)) * state.getItemCount());
      }
   }

   /**
    * Sums the elevation of every View ancestor, so parents at 8 px and 4 px give 12 px. The sum is
    * stored as the child's elevation offset when the layout params carry an enabled elevation
    * holder. refresh runs only when the value changed, so repeated calls on an unchanged hierarchy
    * do nothing.
    */
   public static void updateElevationOffset(View child, CoordinatorState state) {
      ElevationHolder elevation = state.layoutParams.elevation;
      if (elevation != null && elevation.enabled) {
         ViewParent parent = child.getParent();
         float totalElevation = 0.0F;
         while (parent instanceof View) {
            totalElevation += ((View) parent).getElevation();
            parent = parent.getParent();
         }

         LayoutParamsState layoutParams = state.layoutParams;
         if (layoutParams.elevationOffset != totalElevation) {
            layoutParams.elevationOffset = totalElevation;
            state.refresh();
         }
      }
   }

   /**
    * 1 selects ApiHelper; 0 and every other value fall back to BasePlatformHelper.
    */
   public static PlatformHelper createPlatformHelper(int apiVersion) {
      switch (apiVersion) {
         case 0:
            return new BasePlatformHelper();
         case 1:
            return new ApiHelper();
         default:
            return new BasePlatformHelper();
      }
   }

   /**
    * Splits path data into commands, each a letter followed by its numbers; a command starts at
    * any ASCII letter except e and E, which belong to exponents. Numbers are separated by spaces,
    * commas, a minus sign that does not follow an exponent, or a second decimal point: "L1-2.5.5"
    * gives L with 1, -2.5 and 0.5, and "l1e-3,2" keeps 1e-3 whole. z and Z take no numbers. A
    * malformed number is reported through FailureHelper, and null is returned.
    */
   public static PathCommand[] parsePathData(String pathData) {
      ArrayList<PathCommand> pathCommands = new ArrayList<>();
      int start = 0;
      int end;

      for (end = 1; end < pathData.length(); end++) {
         // advance to the next command letter; 'e' and 'E' belong to exponents
         for (; end < pathData.length(); end++) {
            char c = pathData.charAt(end);
            // (c - 'Z') * (c - 'A') <= 0 holds exactly when c lies between 'A' and 'Z', and the
            // second test does the same for the lowercase range.
            if (((c - 'Z') * (c - 'A') <= 0 || (c - 'z') * (c - 'a') <= 0) && c != 'e' && c != 'E') {
               break;
            }
         }
         String cmdString = pathData.substring(start, end).trim();
         if (!cmdString.isEmpty()) {
            float[] floats;
            if (cmdString.charAt(0) != 'z' && cmdString.charAt(0) != 'Z') {
               try {
                  // Every number takes at least one character, so the segment length bounds the
                  // count; the array is trimmed to count below.
                  float[] results = new float[cmdString.length()];
                  int length = cmdString.length();
                  int count = 0;
                  int startPosition = 1;
                  while (startPosition < length) {
                     boolean previousWasExponent = false;
                     boolean seenDot = false;
                     boolean endOfNumber = false;
                     boolean endWithNegativeOrDot = false;
                     int currentIndex;
                     for (currentIndex = startPosition; currentIndex < cmdString.length(); currentIndex++) {
                        char currentChar = cmdString.charAt(currentIndex);
                        if (currentChar != ' ') {
                           if (currentChar != 'E' && currentChar != 'e') {
                              switch (currentChar) {
                                 case ',':
                                    previousWasExponent = false;
                                    endOfNumber = true;
                                    break;
                                 case '-':
                                    // a minus sign not following an exponent starts a new number
                                    if (currentIndex != startPosition && !previousWasExponent) {
                                       previousWasExponent = false;
                                       endOfNumber = true;
                                       endWithNegativeOrDot = true;
                                       break;
                                    }
                                    previousWasExponent = false;
                                    break;
                                 case '.':
                                    if (!seenDot) {
                                       previousWasExponent = false;
                                       seenDot = true;
                                       break;
                                    }
                                    // a second dot starts a new number
                                    previousWasExponent = false;
                                    endOfNumber = true;
                                    endWithNegativeOrDot = true;
                                    break;
                                 default:
                                    previousWasExponent = false;
                                    break;
                              }
                           } else {
                              previousWasExponent = true;
                           }
                        } else {
                           previousWasExponent = false;
                           endOfNumber = true;
                        }
                        if (endOfNumber) {
                           break;
                        }
                     }
                     // Empty runs, such as two separators in a row, add nothing.
                     if (startPosition < currentIndex) {
                        results[count] = Float.parseFloat(cmdString.substring(startPosition, currentIndex));
                        count++;
                     }
                     // A minus sign or dot that ended the previous number also begins the next
                     // one, so the position is not advanced past it.
                     if (endWithNegativeOrDot) {
                        startPosition = currentIndex;
                     } else {
                        startPosition = currentIndex + 1;
                     }
                  }
                  floats = copyFloatArray(results, count);
               } catch (NumberFormatException e) {
                  FailureHelper.failWithCause(StringConcat.join("error in parsing \"", cmdString, "\""), e);
                  return null;
               }
            } else {
               floats = new float[0];
            }
            char cmd = cmdString.charAt(0);
            pathCommands.add(new PathCommand(cmd, floats));
         }
         start = end;
      }

      // A final single-letter command, such as the closing z in "M0,0z", is left over by the loop,
      // which stops with end one past start. The start check excludes the case where the last
      // segment was already consumed.
      if (end - start == 1 && start < pathData.length()) {
         char cmd = pathData.charAt(start);
         float[] floats = new float[0];
         pathCommands.add(new PathCommand(cmd, floats));
      }

      return pathCommands.toArray(new PathCommand[0]);
   }

   /** Dispatches a key event to the unhandled key listeners registered for it; only used below API 28. */
   public static boolean handleUnhandledKeyEvent(View v, KeyEvent event) {
      WeakHashMap viewsWithUnhandledKeyListeners = ViewCompatTags.keyListenerViews;
      if (Build.VERSION.SDK_INT < 28) {
         ArrayList sharedListeners = UnhandledKeyHolder.sharedListeners;
         // Each view passed in keeps its own holder under a tag, created on first use with no
         // listeners, no key map and no last event.
         UnhandledKeyHolder unhandledKeyHolder = (UnhandledKeyHolder) v.getTag(
               R.id.tag_unhandled_key_event_manager);
         Reference lastView = null;
         if (unhandledKeyHolder == null) {
            unhandledKeyHolder = new UnhandledKeyHolder();
            unhandledKeyHolder.keyListeners = null;
            unhandledKeyHolder.viewsByKeyCode = null;
            unhandledKeyHolder.lastEvent = null;
            v.setTag(R.id.tag_unhandled_key_event_manager, unhandledKeyHolder);
         }
         Reference mLastEvent = unhandledKeyHolder.lastEvent;
         // The last event is held weakly and compared by identity, so a second call with the same
         // KeyEvent object skips the lookup and returns false.
         if (mLastEvent == null || mLastEvent.get() != event) {
            unhandledKeyHolder.lastEvent = new WeakReference<>(event);

            if (unhandledKeyHolder.viewsByKeyCode == null) {
               unhandledKeyHolder.viewsByKeyCode = new SparseArray<>();
            }
            SparseArray mViewsByKeyCode = unhandledKeyHolder.viewsByKeyCode;
            if (event.getAction() == KeyEvent.ACTION_UP) {
               // Remove stored View here so that when handleUnhandledKeyEvent is called the second
               // time for this event, it is not found in mViewsByKeyCode later in this method and
               // dispatched again.
               int lastViewIndex = mViewsByKeyCode.indexOfKey(event.getKeyCode());
               if (lastViewIndex >= 0) {
                  lastView = (WeakReference) mViewsByKeyCode.valueAt(lastViewIndex);
                  mViewsByKeyCode.removeAt(lastViewIndex);
               }
            }
            if (lastView == null) {
               lastView = (WeakReference) mViewsByKeyCode.get(event.getKeyCode());
            }

            // Any entry recorded for the key code makes the method report the event as handled,
            // even when its view has been collected or is detached.
            if (lastView != null) {
               View targetView = (View) lastView.get();
               if (targetView != null && targetView.isAttachedToWindow()) {
                  ArrayList listeners = (ArrayList) targetView.getTag(R.id.tag_unhandled_key_listeners);
                  if (listeners != null) {
                     int last = listeners.size() - 1;
                     if (last >= 0) {
                        FailureHelper.unreachable();
                        return false;
                     }
                  }
               }
               return true;
            }
         }
      }
      return false;
   }

   /**
    * Dispatches a key event through the callback's window like Activity or Dialog would,
    * falling back to the view hierarchy and the delegate for unhandled keys.
    */
   public static boolean dispatchKeyEventCompat(KeyEventDelegate keyboardDelegate, View dispatcherView,
         Window.Callback dispatcherCallback, KeyEvent event) {
      boolean handled = false;
      if (keyboardDelegate != null) {
         // From API 28 the event goes straight to the delegate.
         if (Build.VERSION.SDK_INT >= 28) {
            return keyboardDelegate.handleKey(event);
         }
         KeyEvent.DispatcherState dispatcherState = null;
         // result starts true so that a stage consuming the event leaves it true; only
         // KeyEvent.dispatch below can set it to false.
         boolean result = true;
         if (dispatcherCallback instanceof Activity) {
            Activity activity = (Activity) dispatcherCallback;
            // onUserInteraction is called first for every key event, as Activity.dispatchKeyEvent
            // does.
            activity.onUserInteraction();
            Window window = activity.getWindow();
            if (window.hasFeature(Window.FEATURE_ACTION_BAR)) {
               ActionBar actionBar = activity.getActionBar();
               // Only the menu key, with an action bar present, is offered to onMenuKeyEvent, and
               // dispatch stops there only when its Boolean result is true.
               if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && actionBar != null) {
                  if (!menuKeyChecked) {
                     try {
                        onMenuKeyEventMethod = actionBar.getClass().getMethod("onMenuKeyEvent", KeyEvent.class);
                     } catch (NoSuchMethodException ignored) {
                     }
                     menuKeyChecked = true;
                  }
                  Method method = onMenuKeyEventMethod;
                  if (method != null) {
                     try {
                        Object menuResult = method.invoke(actionBar, event);
                        if (menuResult != null) {
                           handled = (Boolean) menuResult;
                        }
                     } catch (IllegalAccessException | InvocationTargetException ignored) {
                     }
                  }
                  if (handled) {
                     return result;
                  }
               }
            }
            // Order: the window's view hierarchy first, then the views reached through
            // ViewCompatTags.dispatchToViews, then the activity's own key callbacks with the decor
            // view's dispatcher state.
            if (!window.superDispatchKeyEvent(event)) {
               View decorView = window.getDecorView();
               if (!ViewCompatTags.dispatchToViews(decorView, event)) {
                  // dispatcherState is always null here, so a missing decor view passes a null
                  // dispatcher state.
                  result = event.dispatch(activity, decorView != null ? decorView.getKeyDispatcherState() : dispatcherState,
                        activity);
               }
            }
            return result;
         }
         if (dispatcherCallback instanceof Dialog) {
            Dialog dialog = (Dialog) dispatcherCallback;
            if (!dialogListenerChecked) {
               try {
                  // mOnKeyListener is Dialog's private field, read reflectively; if it is absent,
                  // dialogs are dispatched as if no listener were set.
                  dialogOnKeyListenerField = Dialog.class.getDeclaredField("mOnKeyListener");
                  dialogOnKeyListenerField.setAccessible(true);
               } catch (NoSuchFieldException ignored) {
               }
               dialogListenerChecked = true;
            }
            Field field = dialogOnKeyListenerField;
            DialogInterface.OnKeyListener listener;
            if (field != null) {
               try {
                  listener = (DialogInterface.OnKeyListener) field.get(dialog);
               } catch (IllegalAccessException ignored) {
                  listener = null;
               }
            } else {
               listener = null;
            }
            // A listener that consumes the key stops dispatch with result still true; otherwise
            // the dialog window goes through the same sequence as an activity's.
            if (listener == null || !listener.onKey(dialog, event.getKeyCode(), event)) {
               Window window = dialog.getWindow();
               if (!window.superDispatchKeyEvent(event)) {
                  View decorView = window.getDecorView();
                  if (!ViewCompatTags.dispatchToViews(decorView, event)) {
                     result = event.dispatch(dialog, decorView != null ? decorView.getKeyDispatcherState() : dispatcherState,
                           dialog);
                  }
               }
            }
            return result;
         }
         // For any other callback, the dispatcher view's hierarchy is tried first, then the
         // delegate.
         if (dispatcherView != null && ViewCompatTags.dispatchToViews(dispatcherView, event) || keyboardDelegate.handleKey(event)) {
            return true;
         }
      }
      return false;
   }

   /**
    * Posts a DeferredCall for this instance to the main thread's queue, so it runs later even when
    * called on the main thread; each call creates a new Handler.
    */
   public void scheduleUpdate(int type) {
      new Handler(Looper.getMainLooper()).post(new DeferredCall(this, type, 0));
   }

}
