/*
 * Base for typed query expressions that builds conditions, ordering terms, substrings, unary
 * functions and aliases around itself. Equality is defined through getName(), b() and z().
 * Conditions are a_3 objects holding a left operand, an Operator and a right operand, and a_3
 * chains further conditions with AND or OR by nesting the current condition as the new left side.
 * Ordering terms are b_2 objects that wrap this expression with an Order and read name and type
 * from it. Several methods only delegate: L to n0, e to B0 and j to F.
 */
package io.requery.query;

import operations.ExpressionOperations;

import java.util.Collection;

import expression.AliasedExpression;
import expression.BinaryCondition;
import expression.Condition;
import expression.QueryExpression;

import function.Substring;
import function.UnaryFunction;

import util.ObjectUtils;

public abstract class a_2<V> implements ExpressionOperations<V> {

    /**
     * Unlike n0, a null value is not turned into an IS_NULL test here; it is passed to
     * ObjectUtils.requireNotNull before any condition is built.
     */
    public BinaryCondition<? extends QueryExpression<V>, V> B0(
            V value) {
        ObjectUtils.requireNotNull(value);
        return new a_3<>(this, Operator.NOT_EQUAL, value);
    }

    @Override
    public BinaryCondition<? extends QueryExpression<V>, V> j0() {
        // Null checks have no right operand, so the resulting a_3 holds null as c.
        return new a_3<>(this, Operator.NOT_NULL, null);
    }

    @Override
    public BinaryCondition<? extends QueryExpression<V>, V> i0() {
        return new a_3<>(this, Operator.IS_NULL, null);
    }

    @Override
    public Substring<V> Q(int offset, int limit) {
        return Substring.of(this, offset, limit);
    }

    @Override
    public QueryExpression<V> d() {
        return null;
    }

    @Override
    public OrderingExpression<V> e0() {
        return new b_2<>(this, Order.DESC);
    }

    @Override
    public OrderingExpression<V> g0() {
        return new b_2<>(this, Order.ASC);
    }

    @Override
    public UnaryFunction<V> h0() {
        return UnaryFunction.of(this);
    }

    @Override
    public a_2<V> R(String alias) {
        // The alias wrapper is itself an a_2, so conditions and orderings can be built on it like
        // on any other expression.
        return new AliasedExpression<>(this, alias);
    }

    @Override
    public BinaryCondition<? extends QueryExpression<V>, ? extends QueryExpression<V>> F(QueryExpression<V> expression) {
        return new a_3<QueryExpression<V>, QueryExpression<V>>(this, Operator.EQUAL, expression);
    }

    @Override
    public BinaryCondition<? extends QueryExpression<V>, V> n0(V value) {
        // A null value becomes an IS_NULL test instead of EQUAL null: n0(null) returns what i0()
        // returns, and n0(5) gives EQUAL(this, 5).
        if (value == null) {
            return i0();
        }
        return new a_3<QueryExpression<V>, V>(this, Operator.EQUAL, value);
    }

    @Override
    public BinaryCondition<? extends QueryExpression<V>, V> g(V value) {
        ObjectUtils.requireNotNull(value);
        return new a_3<QueryExpression<V>, V>(this, Operator.LESS_THAN, value);
    }

    @Override
    public BinaryCondition<? extends QueryExpression<V>, V> L(V value) {
        return n0(value);
    }

    @Override
    public BinaryCondition<? extends QueryExpression<V>, V> e(V value) {
        return B0(value);
    }

    @Override
    public BinaryCondition<? extends QueryExpression<V>, Collection<V>> h(Collection<V> value) {
        ObjectUtils.requireNotNull(value);
        return new a_3<QueryExpression<V>, Collection<V>>(this, Operator.IN, value);
    }

    @Override
    public abstract String getName();

    @Override
    public abstract Class<V> b();

    @Override
    public String z() {
        // Because z() returns null here, equals and hashCode depend on getName() and b() alone
        // unless a subclass overrides z().
        return null;
    }

    @Override
    public BinaryCondition<? extends QueryExpression<V>, ? extends QueryExpression<V>> j(QueryExpression<V> expression) {
        return F(expression);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // The concrete subclass is not compared: any two a_2 objects with equal getName(), b() and
        // z() are equal.
        if (o instanceof a_2) {
            a_2 other = (a_2) o;
            return ObjectUtils.equal(getName(), other.getName()) &&
                    ObjectUtils.equal(b(), other.b()) &&
                    ObjectUtils.equal(z(), other.z());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same three values that equals compares, so equal expressions share a hash.
        return ObjectUtils.hash(getName(), b(), z());
    }

    /**
     * Immutable triple of left operand b, operator a and right operand c; a right operand may be a
     * value, a collection, another expression, another condition, or null.
     */
    public static class a_3<L, R> implements BinaryCondition<L, R> {

        public final L b;
        public final Operator a;
        public final R c;

        public a_3(L left, Operator operator, R right) {
            this.b = left;
            this.a = operator;
            this.c = right;
        }

        @Override
        public Operator a() {
            return a;
        }

        @Override
        public L b() {
            return b;
        }

        @Override
        public R c() {
            return c;
        }

        @Override
        public <V> BinaryCondition<BinaryCondition<L, R>, Condition<?, ?>> d(
                Condition<V, ?> right) {
            // Chaining nests to the left: x.n0(1).d(y.i0()).e(z.j0()) builds OR(AND(EQUAL(x,1),
            // IS_NULL(y)), NOT_NULL(z)).
            return new a_3<BinaryCondition<L, R>, Condition<?, ?>>(this, Operator.AND,
                    right);
        }

        @Override
        public <V> BinaryCondition<BinaryCondition<L, R>, Condition<?, ?>> e(
                Condition<V, ?> right) {
            return new a_3<BinaryCondition<L, R>, Condition<?, ?>>(this, Operator.OR,
                    right);
        }

        @Override
        public boolean equals(Object o) {
            // The field comparisons ignore type parameters, so two conditions match whenever
            // operands and operator are equal.
            return o instanceof a_3 &&
                    ObjectUtils.equal(b, ((a_3) o).b) &&
                    ObjectUtils.equal(a, ((a_3) o).a) &&
                    ObjectUtils.equal(c, ((a_3) o).c);
        }

        @Override
        public int hashCode() {
            // The field order differs from equals, but both methods use the same three fields, so
            // equal conditions still hash alike.
            return ObjectUtils.hash(b, c, a);
        }
    }

    /**
     * Stores no name or type of its own; getName and b read them from the wrapped expression on
     * every call, and d() returns that expression.
     */
    public static class b_2<X> implements OrderingExpression<X> {

        public final QueryExpression<X> a;
        public final Order b;
        public OrderingExpression.NullOrder c;

        public b_2(QueryExpression<X> expression, Order order) {
            this.a = expression;
            this.b = order;
        }

        @Override
        public OrderingExpression.NullOrder C() {
            return c;
        }

        @Override
        public String getName() {
            return a.getName();
        }

        @Override
        public ExpressionType x() {
            return ExpressionType.ORDERING;
        }

        @Override
        public Class<X> b() {
            return a.b();
        }

        @Override
        public QueryExpression<X> d() {
            return a;
        }

        @Override
        public Order getOrder() {
            return b;
        }
    }
}
