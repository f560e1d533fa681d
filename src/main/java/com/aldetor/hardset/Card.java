/*
 * A card holds integer features; equality and hashing compare the array contents, so cards with
 * equal features match as keys.
 */
package com.aldetor.hardset;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Cards have features (represented as integers)
 */

public class Card implements Serializable
{

    public int[] features;

    /**
     * Copies each value into a new array, so later changes to either card's features leave the
     * other unchanged.
     */
    public Card(Card card)
    {
        this.features = new int[card.features.length];
        for (int i = 0; i < card.features.length; i++)
        {
            this.features[i] = card.features[i];
        }
    }
    /**
     * Keeps the given array itself, so later writes to it change this card.
     */
    public Card(int[] features)
    {
        this.features = features;
    }
    public int get(int index)
    {
        return this.features[index];
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        Card card = (Card) o;

        return Arrays.equals(features, card.features);
    }

    @Override
    public int hashCode()
    {
        return Arrays.hashCode(features);
    }

    @Override
    public String toString()
    {
        // Every value gets a trailing ", ", so {0, 2, 1} gives "0, 2, 1, ".
        String str = "";
        for (int i : this.features)
        {
            str += i + ", ";
        }
        return str;
    }
}
