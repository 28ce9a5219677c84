/*
 * Provides a Spliterator for any random-access java.util.List that reads elements by index through
 * list.get over the half-open range [index, fence). The fence is bound lazily to the list size on
 * first use, and trySplit hands off the lower half of the remaining range.
 * checkAbstractListModCount has an empty body, so expectedModCount is never compared. A concurrent
 * change is only noticed when get hits an out-of-range index and rethrows it as
 * ConcurrentModificationException.
 */
package j$.util;

import java.util.AbstractCollection;
import java.util.ConcurrentModificationException;
import java.util.Objects;
import java.util.Spliterator;
import java.util.function.Consumer;

public abstract class AbstractList extends AbstractCollection implements java.util.List {

    static final class RandomAccessSpliterator implements Spliterator {
        private final java.util.List list;
        private int index;
        private int fence;
        private int expectedModCount;

        /**
         * Used only by trySplit: the child shares the parent's list and expected count and covers
         * an already-fixed range, so it never rebinds its fence.
         */
        private RandomAccessSpliterator(RandomAccessSpliterator randomAccessSpliterator, int index, int fence) {
            this.list = randomAccessSpliterator.list;
            this.index = index;
            this.fence = fence;
            this.expectedModCount = randomAccessSpliterator.expectedModCount;
        }

        /**
         * A fence of -1 marks it as unbound, so the list size is read at the first traversal,
         * estimate or split rather than at construction.
         */
        RandomAccessSpliterator(java.util.List list) {
            this.list = list;
            this.index = 0;
            this.fence = -1;
            this.expectedModCount = 0;
        }

        /**
         * The body is empty, so the calls after traversal have no effect.
         */
        static void checkAbstractListModCount(AbstractList abstractList, int i) {
        }

        // An index that is out of bounds means the list shrank while iterating
        private static Object get(java.util.List list, int i) {
            try {
                return list.get(i);
            } catch (IndexOutOfBoundsException unused) {
                throw new ConcurrentModificationException();
            }
        }

        // Lazily fixes the fence to the list size on first use
        private int getFence() {
            int i = this.fence;
            if (i >= 0) {
                return i;
            }
            java.util.List list = this.list;
            this.fence = list.size();
            return this.fence;
        }

        @Override // java.util.Spliterator
        public int characteristics() {
            return 16464;
        }

        @Override // java.util.Spliterator
        public long estimateSize() {
            // For example, index 3 and fence 10 give 7; after a full forEachRemaining, index
            // equals fence and the result is 0.
            return getFence() - this.index;
        }

        @Override // java.util.Spliterator
        public void forEachRemaining(Consumer consumer) {
            Objects.requireNonNull(consumer);
            java.util.List list = this.list;
            int fence = getFence();
            int i = this.index;
            // Index jumps to the fence before the loop, so the spliterator counts as used up even
            // if the consumer throws partway through.
            this.index = fence;
            for (; i < fence; i++) {
                consumer.accept(get(list, i));
            }
            checkAbstractListModCount(null, this.expectedModCount);
        }

        @Override // java.util.Spliterator
        public boolean tryAdvance(Consumer consumer) {
            // getClass() throws NullPointerException for a null consumer, which serves as the null
            // check.
            consumer.getClass();
            int fence = getFence();
            int i = this.index;
            if (i >= fence) {
                return false;
            }
            // Index moves forward before accept, so a consumer that throws does not receive the
            // same element again on the next call.
            this.index = i + 1;
            consumer.accept(get(this.list, i));
            checkAbstractListModCount(null, this.expectedModCount);
            return true;
        }

        @Override // java.util.Spliterator
        public Spliterator trySplit() {
            int fence = getFence();
            int i = this.index;
            // The unsigned shift keeps the midpoint correct even if the sum overflows int. For
            // example, index 2 and fence 9 give mid 5: this spliterator keeps [5, 9) and the
            // returned one covers [2, 5). With one element left, such as index 4 and fence 5, mid
            // is 4 and no split is made.
            int mid = (i + fence) >>> 1;
            if (i >= mid) {
                return null;
            }
            this.index = mid;
            return new RandomAccessSpliterator(this, i, mid);
        }
    }
}
