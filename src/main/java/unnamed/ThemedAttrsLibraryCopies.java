/*
 * Copies of library internals (chip token spans, ConstraintLayout measuring, AppCompat's drawable
 * cache, Emoji2 processing, androidx.startup initializers) that stood in ThemedAttrs. Nothing in
 * the app calls them; they stay out of the build (pom.xml excludes, README).
 */
package unnamed;

final class ThemedAttrsLibraryCopies {

   /**
    * Removes a whole TokenSpan at once when a key with no modifier keys deletes at a collapsed
    * cursor. A span matches when a backward delete has the cursor at its start, a forward delete
    * has it at its end, or the cursor is strictly inside it. Example: a span over 5..10 with the
    * cursor at 7 is deleted in either direction. Only the first matching span is removed. It
    * returns false for a selected range, a missing selection or any modifier, so the key is then
    * handled normally.
    */
   public static boolean deleteSpanOnKey(Editable editable, KeyEvent event, boolean isBackward) {
      int meta = event.getMetaState();
      if (!KeyEvent.metaStateHasNoModifiers(meta)) {
         return false;
      } else {
         int selStart = Selection.getSelectionStart(editable);
         int selEnd = Selection.getSelectionEnd(editable);
         if (selStart != -1 && selEnd != -1 && selStart == selEnd) {
            TokenSpan[] spans = (TokenSpan[])editable.getSpans(selStart, selEnd, TokenSpan.class);
            if (spans != null && spans.length > 0) {
               for (TokenSpan span : spans) {
                  int spanStart = editable.getSpanStart(span);
                  int spanEnd = editable.getSpanEnd(span);
                  if (isBackward && spanStart == selStart || !isBackward && spanEnd == selStart || selStart > spanStart && selStart < spanEnd) {
                     editable.delete(spanStart, spanEnd);
                     return true;
                  }
               }
            }

            return false;
         } else {
            return false;
         }
      }
   }


   /**
    * Needs context to be the container LayoutNode. Its flags are set and update is called after
    * the child's size changes.
    */
   public void applyLayoutMeasure(LayoutNode node, int flags, int width, int height) {
      int savedOffsetX = node.offsetX;
      int savedOffsetY = node.offsetY;
      // The offsets are cleared while the size is applied and restored afterwards, never negative
      node.offsetX = 0;
      node.offsetY = 0;
      node.setWidth(width);
      node.setHeight(height);
      // Example: a saved offset of -3 comes back as 0, while 12 is restored as 12.
      if (savedOffsetX < 0) {
         node.offsetX = 0;
      } else {
         node.offsetX = savedOffsetX;
      }

      if (savedOffsetY < 0) {
         node.offsetY = 0;
      } else {
         node.offsetY = savedOffsetY;
      }

      LayoutNode container = (LayoutNode)this.context;
      container.flags = flags;
      container.update();
   }

   /**
    * Needs holder to be a list. It is cleared first, so only children from this node whose
    * horizontal or vertical behavior is 3 remain. The node's state is then marked dirty.
    */
   public void collectBarriers(LayoutNode node) {
      ArrayList targetChildren = (ArrayList)this.holder;
      targetChildren.clear();
      int childCount = node.children.size();

      for(int i = 0; i < childCount; ++i) {
         LayoutChild child = (LayoutChild)node.children.get(i);
         int[] behaviors = child.behaviors;
         if (behaviors[0] == 3 || behaviors[1] == 3) {
            targetChildren.add(child);
         }
      }

      node.state.dirty = true;
   }


   /**
    * Returns null when the attribute is absent or is not a resource reference. Access to the
    * shared cache is synchronized on the cache singleton.
    */
   public Drawable getCachedDrawable(int index) {
      if (((TypedArray)this.holder).hasValue(index)) {
         int resourceId = ((TypedArray)this.holder).getResourceId(index, 0);
         if (resourceId != 0) {
            DrawableCache cache = DrawableCache.getInstance();
            Context ctx = (Context)this.context;
            Drawable drawable;
            synchronized(cache) {
               drawable = cache.cache.getDrawable(ctx, resourceId, true);
            }

            return drawable;
         }
      }

      return null;
   }


   public boolean isEmojiSupported(CharSequence sequence, int start, int end, CharSequenceState cs) {
      // The low two bits cache the result: 0 unknown, 1 unsupported, 2 supported
      if ((cs.flags & 3) == 0) {
         TextMeasurer measurer = (TextMeasurer)this.context;
         FlatTable table = cs.table();
         int offset = table.offset(8);
         if (offset != 0) {
            ((ByteBuffer)table.buffer).getShort(offset + table.position);
         }

         ThreadLocal builders = TextMeasurer.builders;
         if (builders.get() == null) {
            builders.set(new StringBuilder());
         }

         // The builder is per thread and reset to length 0 before the characters from start up to
         // end are copied in.
         StringBuilder builder = (StringBuilder)builders.get();
         builder.setLength(0);

         for(int i = start; i < end; ++i) {
            builder.append(sequence.charAt(i));
         }

         TextPaint paint = measurer.paint;
         String text = builder.toString();
         int flagValue = EmojiCompatFlags.value;
         boolean result = EmojiSupport.hasGlyph(paint, text);
         // Bit 4 is kept while the result is stored, so later calls for the same state skip the
         // glyph check.
         cs.flags = (cs.flags & 4) | (result ? 2 : 1);
      }

      return (cs.flags & 3) == 2;
   }

   /**
    * Needs holder to be the component map. The dependencies set holds the classes on the current
    * initialization path. Each class is built with its no-argument constructor, its unbuilt
    * dependencies are initialized first, and then create runs with the stored context. The class
    * then leaves the path and its component is cached. Example: A needs B and B needs A; the path
    * grows to {A, B}, then A is met again and a cycle is reported. Any failure inside, including a
    * nested cycle, arrives wrapped in InitializationException.
    */
   public Object initializeClass(Class main, HashSet dependencies) {
      HashMap initialized = (HashMap)this.holder;
      boolean isTracingEnabled = CollectionUtils.isTraceEnabled();

      try {
         if (isTracingEnabled) {
            Trace.beginSection(main.getSimpleName());
         }

         // Finished classes are removed from the path, so this check fires only for a class still
         // being built higher up the recursion.
         if (dependencies.contains(main)) {
            String message = "Cannot initialize " + main.getName() + ". Cycle detected.";
            throw new IllegalStateException(message);
         }

         Object result;
         if (!initialized.containsKey(main)) {
            dependencies.add(main);

            try {
               Initializer initializer = (Initializer)main.getDeclaredConstructor((Class[])null).newInstance((Object[])null);
               List dependencyList = initializer.dependencies();
               if (!dependencyList.isEmpty()) {
                  Iterator iterator = dependencyList.iterator();

                  while(iterator.hasNext()) {
                     Class dependency = (Class)iterator.next();
                     if (!initialized.containsKey(dependency)) {
                        this.initializeClass(dependency, dependencies);
                     }
                  }
               }

               Object component = initializer.create((Context)this.context);
               dependencies.remove(main);
               initialized.put(main, component);
               result = component;
            } catch (Throwable e) {
               throw new InitializationException(e);
            }
         } else {
            result = initialized.get(main);
         }

         return result;
      } finally {
         Trace.endSection();
      }
   }

   /**
    * Walks code points through a trie that starts at the metadata root, reporting each match to
    * the callback. At most max matches are reported, and the walk stops early when the callback
    * returns false. With isRequired false, matches the paint can already draw are skipped and not
    * counted. A match of a single code point is reported only when canEmitMatch allows it.
    */
   public Object processEmojiSequence(CharSequence sequence, int start, int end, int max, boolean isRequired, EmojiCallback callback) {
      EmojiProcessor processor = new EmojiProcessor((EmojiMetadata)((MetadataHolder)this.entries).root);
      int codePoint = Character.codePointAt(sequence, start);
      int addedCount = 0;
      boolean continueProcessing = true;
      int current = start;

      while(current < end && addedCount < max && continueProcessing) {
         SparseArray children = processor.node.children;
         EmojiMetadata nextNode;
         if (children == null) {
            nextNode = null;
         } else {
            nextNode = (EmojiMetadata)children.get(codePoint);
         }

         // 1: skip one code point, 2: extend the current match, 3: emit a finished match
         int state;
         if (processor.state != 2) {
            if (nextNode != null) {
               processor.state = 2;
               processor.node = nextNode;
               processor.matchCount = 1;
               state = 2;
            } else {
               processor.reset();
               state = 1;
            }
         } else if (nextNode != null) {
            processor.node = nextNode;
            ++processor.matchCount;
            state = 2;
         } else if (codePoint == 65038) {
            processor.reset();
            state = 1;
         } else if (codePoint == 65039) {
            state = 2;
         } else {
            EmojiMetadata metadata = processor.node;
            if (metadata.charState != null) {
               if (processor.matchCount == 1) {
                  if (processor.canEmitMatch()) {
                     processor.match = processor.node;
                     processor.reset();
                     state = 3;
                  } else {
                     processor.reset();
                     state = 1;
                  }
               } else {
                  processor.match = metadata;
                  processor.reset();
                  state = 3;
               }
            } else {
               processor.reset();
               state = 1;
            }
         }

         processor.lastCodePoint = codePoint;
         switch (state) {
            case 1:
               // Restarts one code point after start, the beginning of the abandoned attempt, so
               // code points read during a failed partial match are scanned again.
               current = Character.charCount(Character.codePointAt(sequence, start)) + start;
               if (current < end) {
                  codePoint = Character.codePointAt(sequence, current);
               }
               start = current;
               break;
            case 2:
               current += Character.charCount(codePoint);
               if (current < end) {
                  codePoint = Character.codePointAt(sequence, current);
               }
               break;
            case 3:
               if (isRequired || !isEmojiSupported(sequence, start, current, processor.match.charState)) {
                  continueProcessing = callback.onEmojiMatch(sequence, start, current, processor.match.charState);
                  ++addedCount;
               }
               // current is not advanced here, so the code point that ended the match is looked at
               // again with the reset processor on the next pass.
               start = current;
               break;
            default:
               break;
         }
      }

      // A match still open when the input ends is reported under the same rules as inside the
      // loop.
      if (processor.state == 2 && processor.node.charState != null && (processor.matchCount > 1 || processor.canEmitMatch()) && addedCount < max && continueProcessing && (isRequired || !isEmojiSupported(sequence, start, current, processor.node.charState))) {
         callback.onEmojiMatch(sequence, start, current, processor.node.charState);
      }

      return callback.getResult();
   }

   /**
    * Needs a default-mode instance. Keys whose value equals the androidx_startup string are loaded
    * as classes and kept only if they implement Initializer. Each discovered class is then
    * initialized with one shared, initially empty path set. A null bundle does nothing. An unknown
    * class name is wrapped in InitializationException. The discovered set lives in entries, so
    * classes found by earlier calls are initialized again, though already built ones come from the
    * cache.
    */
   public void loadInitializers(Bundle metadata) {
      HashSet discovered = (HashSet)this.entries;
      String metadataValue = ((Context)this.context).getString(R.string.androidx_startup);
      if (metadata != null) {
         try {
            HashSet types = new HashSet();
            Set keySet = metadata.keySet();
            Iterator iterator = keySet.iterator();

            while(iterator.hasNext()) {
               String key = (String)iterator.next();
               String value = metadata.getString(key, (String)null);
               if (metadataValue.equals(value)) {
                  Class initializerType = Initializer.class;
                  Class clazz = Class.forName(key);
                  if (initializerType.isAssignableFrom(clazz)) {
                     discovered.add(clazz);
                  }
               }
            }

            iterator = discovered.iterator();

            while(iterator.hasNext()) {
               Class component = (Class)iterator.next();
               this.initializeClass(component, types);
            }

         } catch (ClassNotFoundException e) {
            throw new InitializationException(e);
         }
      }
   }

   /**
    * Needs entries to hold the MeasureRequest, which is reused and overwritten by every call. It
    * copies the child's behaviors and size in, lets the measurer fill in results, and copies
    * width, height and baseline back to the child. The returned flag is whatever the measurer left
    * in needsRemeasure; measureMode is reset to 0 afterwards.
    */
   public boolean measure(int mode, Measurer measurer, LayoutChild child) {
      MeasureRequest request = (MeasureRequest)this.entries;
      int[] behaviors = child.behaviors;
      int[] modes = child.matchConstraintModes;
      request.horizontalBehavior = behaviors[0];
      request.verticalBehavior = behaviors[1];
      request.horizontalDimension = child.getWidth();
      request.verticalDimension = child.getHeight();
      request.needsRemeasure = false;
      request.measureMode = mode;
      boolean horizontalMatch = request.horizontalBehavior == 3;
      boolean verticalMatch = request.verticalBehavior == 3;
      boolean horizontalRatio = horizontalMatch && child.dimensionRatio > 0.0F;
      boolean verticalRatio = verticalMatch && child.dimensionRatio > 0.0F;
      // A ratio-bound dimension in mode 4 is measured with behavior 1 instead
      if (horizontalRatio && modes[0] == 4) {
         request.horizontalBehavior = 1;
      }

      if (verticalRatio && modes[1] == 4) {
         request.verticalBehavior = 1;
      }

      measurer.measure(child, request);
      child.setWidth(request.measuredWidth);
      child.setHeight(request.measuredHeight);
      child.hasBaseline = request.measuredHasBaseline;
      child.setBaselineDistance(request.measuredBaseline);
      request.measureMode = 0;
      return request.needsRemeasure;
   }
}
